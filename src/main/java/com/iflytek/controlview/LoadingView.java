/*
 * Draws bubbleNum dots evenly around a circle, fading from the current dot backwards. Each draw
 * advances current by one and, while the view is visible, schedules the next draw 80 ms later, so
 * the bright dot steps clockwise from the top.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一圈小圆点，亮点沿圆周转动
 */
public class LoadingView extends View {
    private static final long STEP_MS = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bubbleNum = 8;
    private int current;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 圆点个数 */
    public void setmBubleNum(int num) {
        // Clamped to at least 1, so the modulo arithmetic in onDraw never divides by zero.
        bubbleNum = Math.max(num, 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The dot radius is a fifth of the circle's radius; centres sit at radius minus dot so the
        // dots stay inside the view.
        float dot = radius / 5f;
        for (int i = 0; i < bubbleNum; i++) {
            double angle = 2 * Math.PI * i / bubbleNum;
            // Steps since dot i was current, from 0 to n-1. Alpha is 255 - 200*age/n, e.g. with 8
            // dots, ages 0, 4 and 7 give 255, 155 and 80.
            int age = (current - i + bubbleNum) % bubbleNum;
            paint.setColor(0xffffff | (255 - 200 * age / bubbleNum) << 24);
            canvas.drawCircle(cx + (float) Math.sin(angle) * (radius - dot), cy - (float) Math.cos(angle) * (radius - dot), dot, paint);
        }
        current = (current + 1) % bubbleNum;
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(STEP_MS);
        }
    }
}
