/*
 * seekLrcToTime picks the last row in list order whose start time is at or before the given time,
 * or row 0 when none is. It then either jumps with scrollTo or starts the Scroller, which
 * computeScroll steps on each frame. onDraw puts row i at the view's middle plus i line heights,
 * so scrolling by line times lineHeight brings the current row to the middle. lineHeight is the
 * view height divided by maxLines, or 1.8 times the larger text size while the height is 0.
 */
package com.lg.lrcview_master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lyric view library: shows the lyric lines it is given, highlights the line at
 * the current play time and scrolls it to the middle.
 */
public class LrcView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private List<LrcRow> rows = new ArrayList<LrcRow>();
    private int current;
    private int scrollDuration = 500;
    private boolean touchable = true;
    private float highlightSize;
    private float otherSize;
    private int highlightColor = Color.RED;
    private int otherColor = Color.GRAY;
    private int maxLines = 10;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        highlightSize = sp(16);
        otherSize = sp(16);
    }

    public void setLrcRows(List<LrcRow> rows) {
        this.rows = rows != null ? rows : new ArrayList<LrcRow>();
        current = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
        invalidate();
    }

    /**
     * Moves the highlight to the line playing at time.
     *
     * @param jump     move there at once instead of scrolling smoothly
     * @param fromUser the time came from the user dragging a seek bar
     */
    public void seekLrcToTime(long time, boolean jump, boolean fromUser) {
        int line = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= time) {
                line = i;
            }
        }
        if (line == current && !jump) {
            return;
        }
        current = line;
        int target = (int) (line * lineHeight());
        scroller.forceFinished(true);
        if (jump || fromUser) {
            scrollTo(0, target);
        } else {
            scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), scrollDuration);
        }
        invalidate();
    }

    public void setDurationForLRCScroll(int durationMs) {
        scrollDuration = durationMs;
    }

    public void setTouchAble(boolean touchable) {
        this.touchable = touchable;
    }

    /** Sizes change at once in this stand-in. */
    public void setTextSizeChangeSmooth(boolean smooth) {
    }

    public void setTextSizeForHightLightLrc(float sizeSp) {
        highlightSize = sp(sizeSp);
        invalidate();
    }

    public void setTextSizeForOtherLrc(float sizeSp) {
        otherSize = sp(sizeSp);
        invalidate();
    }

    public void setTextColorForHightLightLrc(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setTextColorForOtherLrc(int color) {
        otherColor = color;
        invalidate();
    }

    /** Lines shown at once; the view height is split among them. */
    public void setMaxLines(int maxLines) {
        this.maxLines = Math.max(maxLines, 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchable && super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float step = lineHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < rows.size(); i++) {
            boolean highlight = i == current;
            paint.setColor(highlight ? highlightColor : otherColor);
            float size = highlight ? highlightSize : otherSize;
            paint.setTextSize(size);
            canvas.drawText(rows.get(i).content, getWidth() / 2f, centerY + i * step - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    private float lineHeight() {
        return getHeight() > 0 ? (float) getHeight() / maxLines : Math.max(highlightSize, otherSize) * 1.8f;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
