/*
 * Sets the layout's height from its measured width and a ratio before the normal RelativeLayout
 * measure runs; with no positive ratio it measures as a plain RelativeLayout.
 */
package com.iflytek.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 按宽高比确定高度的RelativeLayout：高度 = 宽度 / ratio
 */
public class RatioRelativeLayout extends RelativeLayout {
    private float ratio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // A new ratio changes the measured height, so a fresh layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // A width of 300 with ratio 1.5 gives an exact height of 200; the cast truncates, so
            // 100 with ratio 3 gives 33.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
