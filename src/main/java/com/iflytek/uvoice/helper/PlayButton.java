/*
 * Draws a list preview button in three states. setPlayStatusIcon shows the idle icon. showLoading
 * shows the background image with an indeterminate spinner over it. setPlayProgress shows the
 * background with an arc that dispatchDraw paints over the children. The progress field decides
 * whether the arc is drawn, so each setter sets it and then invalidates.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 列表中的试听按钮：空闲时显示播放图标，加载时显示转圈，播放时显示暂停底图和环形进度
 */
public class PlayButton extends FrameLayout {
    private final ImageView iconView;
    private final ProgressBar loadingView;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int pauseBgRes;
    /** 播放进度百分比，小于0时不画进度 */
    private int progress = -1;

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        // The spinner fills the button until setContentSize gives it and the icon the same square
        // size.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#E00505"));
        // The arc stroke is 4dp in pixels, for example 8px at density 2.0.
        arcPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** 图标和转圈的边长(px) */
    public void setContentSize(int size) {
        iconView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
        loadingView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    /** 加载和播放时的底图 */
    public void setPauseBgImg(int resId) {
        pauseBgRes = resId;
    }

    /** 空闲状态 */
    public void setPlayStatusIcon(int resId) {
        progress = -1;
        loadingView.setVisibility(View.GONE);
        iconView.setImageResource(resId);
        invalidate();
    }

    /** 加载中 */
    public void showLoading() {
        progress = -1;
        iconView.setImageResource(pauseBgRes);
        loadingView.setVisibility(View.VISIBLE);
        invalidate();
    }

    /** 播放中，percent为播放进度 */
    public void setPlayProgress(int percent) {
        // Clamped to 0..100, so 130 draws a full circle and -5 draws an empty arc instead of
        // hiding it.
        progress = Math.max(0, Math.min(100, percent));
        loadingView.setVisibility(View.GONE);
        iconView.setImageResource(pauseBgRes);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super, so the arc lies on top of the icon and the spinner.
        if (progress >= 0) {
            float inset = arcPaint.getStrokeWidth() / 2;
            int size = Math.min(iconView.getWidth(), iconView.getHeight());
            float left = iconView.getLeft() + (iconView.getWidth() - size) / 2f;
            float top = iconView.getTop() + (iconView.getHeight() - size) / 2f;
            // Uses the largest square centred in the icon, shrunk by half the stroke so the line
            // stays inside it. For a 48x40px icon at (10,20) with an 8px stroke, size is 40, left
            // is 14, top is 20, and the rect is (18,24,50,56).
            arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
            // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90-degree
            // sweep.
            canvas.drawArc(arcRect, -90, progress * 360 / 100f, false, arcPaint);
        }
    }
}
