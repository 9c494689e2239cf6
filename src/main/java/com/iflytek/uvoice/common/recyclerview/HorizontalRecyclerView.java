/*
 * RecyclerView that claims mostly horizontal drags. It records where a touch goes down, and once a
 * move passes the system touch slop with horizontal distance at least equal to vertical, it
 * intercepts the gesture and stops ancestors from intercepting it.
 */
package com.iflytek.uvoice.common.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * description: 水平滑动的RecyclerView
 */
public class HorizontalRecyclerView extends RecyclerView {

    private float downX;
    private float downY;
    private int touchSlop;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration conf = ViewConfiguration.get(context);
        this.touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float deltaX = Math.abs(moveX - downX);
                float deltaY = Math.abs(moveY - downY);
                // With a slop of 8, a move of 10 px across and 6 down intercepts, while 5 across
                // and 12 down leaves the decision to RecyclerView.
                if ((deltaX > touchSlop || deltaY > touchSlop) && (deltaX >= deltaY)) {
                    // Keeps an enclosing scrolling parent from taking over the rest of this
                    // horizontal gesture.
                    this.requestDisallowInterceptTouchEvent(true);
                    intercept = true;
                }
                break;
            default:
                break;
        }
        return intercept;
    }
}
