/*
 * Shows one child at a time and advances through the children on a timer, with horizontal swipes
 * to change child by hand and taps reported to a listener. The timer runs only while three flags
 * all hold: the window is visible, startFlipping was called, and the screen is on. updateFlipping
 * combines those flags and, only when their combined result changes, starts or cancels the
 * repeating handler message that calls showNext. A screen broadcast receiver is registered on
 * attach and unregistered on detach. When gestures are enabled, the view intercepts touches so
 * that a GestureDetector turns a swipe into showPrevious or showNext and a short tap into a child
 * click.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;

import com.iflytek.controlview.R;

/**
 * ViewFlipper
 * 1. 支持手势滑动切换的View视图切换器
 * 2. 支持默认自动切换和指定时间自动切换
 */
@RemoteViews.RemoteView
public class EnViewFlipper extends ViewFlipperBase {

    /**
     * 时间间隔
     */
    private int flipInterval = 3000;
    private boolean autoStart = false;
    private boolean flipping = false;
    private boolean started = false;
    private boolean windowVisible = false;
    /**
     * Starts true so flipping can begin before any screen broadcast arrives; only
     * ACTION_USER_PRESENT turns it back on after a screen-off.
     */
    private boolean screenOn = true;
    /**
     * 手势切换
     */
    private boolean handTouchEnabled = true;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                pauseFlipping();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenOn = true;
                updateFlipping(false, false);
            }
        }
    };

    private final int baseIndex = 1;

    /**
     * Message 1 re-queues itself while flipping is true, so each tick schedules the next one; with
     * the default 3000 ms, the child advances every 3 seconds.
     */
    private final Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && flipping) {
                showNext(true);
                Message message = obtainMessage(1);
                sendMessageDelayed(message, flipInterval);
            }
        }
    };

    private GestureDetector gestureDetector;

    public EnViewFlipper(Context context) {
        super(context);
        setClickable(true);
        if (handTouchEnabled) {
            gestureDetector = new GestureDetector(context, new GestureHandler());
        }
    }

    public EnViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Reads en_hand_touch_event, which defaults to true, and recycles the TypedArray as the
        // framework requires.
        TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.EnViewFlipper, 0, 0);
        if (typedAttrs != null) {
            handTouchEnabled = typedAttrs.getBoolean(R.styleable.EnViewFlipper_en_hand_touch_event, true);
            typedAttrs.recycle();
        }
        if (handTouchEnabled) {
            gestureDetector = new GestureDetector(context, new GestureHandler());
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Passing flipHandler makes onReceive run on that handler's thread. This registration is
        // paired with unregisterReceiver in onDetachedFromWindow, which throws if the receiver was
        // never registered.
        getContext().registerReceiver(screenReceiver, filter, null, flipHandler);

        // autoStart is read only here, so setAutoStart has an effect only before the view is
        // attached to a window.
        if (autoStart) {
            startFlipping();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowVisible = false;
        // Clears every pending tick first. pauseFlipping then sees windowVisible false and records
        // flipping as false.
        flipHandler.removeCallbacksAndMessages(null);
        getContext().unregisterReceiver(screenReceiver);
        pauseFlipping();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as not visible and stop the timer.
        windowVisible = visibility == VISIBLE;
        updateFlipping(false, false);
    }

    public void setFlipInterval(int milliseconds) {
        // The new interval applies from the next scheduling; a tick already queued keeps its old
        // delay.
        flipInterval = milliseconds;
    }

    public void startFlipping() {
        started = true;
        updateFlipping(false, false);
    }

    public void stopFlipping() {
        started = false;
        pauseFlipping();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(EnViewFlipper.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(EnViewFlipper.class.getName());
    }

    private void pauseFlipping() {
        updateFlipping(true, false);
    }

    /**
     * Acts only when the combined state changes, so repeated startFlipping calls never queue a
     * second tick. For example, if started and windowVisible are true but screenOn is false, start
     * is false; if flipping was true, the tick is removed. On a start, the current child is shown
     * again and the first automatic flip waits a full interval.
     */
    private void updateFlipping(boolean anim, boolean isNext) {
        final boolean start = windowVisible && started && screenOn;
        if (start != flipping) {
            if (start) {
                flipHandler.removeMessages(1);
                transitionTo(displayedChild, anim, isNext);
                Message message = flipHandler.obtainMessage(1);
                flipHandler.sendMessageDelayed(message, flipInterval);
            } else {
                flipHandler.removeMessages(1);
            }
            flipping = start;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When gestures are enabled, down, move, up and cancel are all taken from the children, so
        // every touch reaches onTouchEvent and the GestureDetector.
        boolean retValue = false;
        if (handTouchEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    retValue = true;
                    break;
                default:
                    retValue = super.onInterceptTouchEvent(ev);
                    break;
            }
        } else {
            retValue = super.onInterceptTouchEvent(ev);
        }
        return retValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!handTouchEnabled || gestureDetector == null) {
            return super.onTouchEvent(ev);
        }

        ViewParent viewParent = getParent();
        if (viewParent != null) {
            // Stops an enclosing scrolling parent from taking over the gesture while the swipe is
            // being tracked.
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isFlipping() {
        // Returns the requested state, not whether the timer is actually running; it stays true
        // while the flipper is paused by screen-off or by being hidden.
        return started;
    }

    /**
     * Sets if the flipper should start flipping when attached to a window.
     */
    public void setAutoStart(boolean flipOnAttachedToWindow) {
        autoStart = flipOnAttachedToWindow;
    }

    private boolean dispatchChildTap() {
        if (listener != null) {
            // Passes the currently displayed child and its index; the result is false when no
            // listener is set.
            return listener.onChildClick(getChildAt(displayedChild), displayedChild);
        }
        return false;
    }

    private class GestureHandler implements GestureDetector.OnGestureListener {

        /**
         * Limits each gesture to one flip; the flag is reset in onDown.
         */
        private boolean mScrolled = false;
        private boolean isLongpress = false;

        public boolean onDown(MotionEvent e) {
            mScrolled = false;
            isLongpress = false;
            Log.e("devuser", "onShowDown");
            return true;
        }

        public void onShowPress(MotionEvent e) {
            // Marks the gesture as a press too, so a touch held long enough for press feedback is
            // not reported as a tap.
            isLongpress = true;
            Log.e("devuser", "onShowPress");
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
            // Flings are ignored; swipes are handled entirely in onScroll.
            return false;
        }

        public void onLongPress(MotionEvent e) {
            isLongpress = true;
            Log.e("devuser", "onLongPress");
        }

        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("devuser", "onSingleTapUp");
            return isLongpress ? false : dispatchChildTap();
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            if (!mScrolled) {
                float disX = e2.getX() - e1.getX();
                float disY = e2.getY() - e1.getY();
                // Requires a mostly horizontal drag of more than 10 px. For a drag from x=100 to
                // x=85 with a y change of 3, disX is -15, so showNext(false) runs; a positive disX
                // shows the previous child.
                if (Math.abs(disX) > Math.abs(disY) && Math.abs(disX) > 10) {
                    if (disX > 0) {
                        EnViewFlipper.this.showPrevious();
                    } else {
                        EnViewFlipper.this.showNext(false);
                    }

                    // Re-queues the tick so the next automatic flip comes a full interval after
                    // the manual one.
                    if (flipping) {
                        flipHandler.removeMessages(1);
                        Message message = flipHandler.obtainMessage(1);
                        flipHandler.sendMessageDelayed(message, flipInterval);
                    }

                    mScrolled = true;
                    return true;
                }
                return false;
            }
            // Later scroll events in the same gesture are consumed without flipping again.
            return true;
        }
    }
}
