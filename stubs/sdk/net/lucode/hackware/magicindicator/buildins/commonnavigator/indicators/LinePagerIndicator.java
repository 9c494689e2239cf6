package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * Stand-in for the MagicIndicator library: a line under the selected title that slides with the
 * pager. MODE_MATCH_EDGE spans the title, MODE_EXACTLY has the given width centred under it.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * The library's MODE_WRAP_CONTENT (1), which sizes the line to the title text, is missing
     * here. Any mode but MODE_EXACTLY spans the whole title.
     */
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight = 6;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Rect> titles;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Only the first color is used, and it stays fixed. The library blends from the current page's
     * color to the next one's as the pager scrolls.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        titles = titleBounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles == null || titles.isEmpty()) {
            return;
        }
        Rect current = titles.get(Math.min(Math.max(position, 0), titles.size() - 1));
        Rect next = titles.get(Math.min(Math.max(position + 1, 0), titles.size() - 1));
        float fromLeft = left(current);
        float fromRight = right(current);
        float toLeft = left(next);
        float toRight = right(next);
        line.left = fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(positionOffset);
        line.right = fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(positionOffset);
        line.bottom = getHeight();
        line.top = line.bottom - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float left(Rect r) {
        return mode == MODE_EXACTLY ? r.centerX() - lineWidth / 2 : r.left;
    }

    private float right(Rect r) {
        return mode == MODE_EXACTLY ? r.centerX() + lineWidth / 2 : r.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
