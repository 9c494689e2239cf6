/*
 * Turns HTML into styled text, resolving each img src as a numeric drawable resource id. Each
 * image is drawn at its intrinsic size, moved down by the vertical offset set beforehand.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

/**
 * 带图片的HTML文字：&lt;img src='资源id'/&gt;显示为该图片资源，与文字同高并按verticalOffset下移
 */
public class ImageHtmlHelper implements Html.ImageGetter {
    private final Context context;
    /**
     * Must be set before fromHtml, since getDrawable reads it while the HTML is being parsed.
     */
    private float verticalOffset;

    public ImageHtmlHelper(Context context) {
        this.context = context;
    }

    public void setVerticalOffset(float offset) {
        this.verticalOffset = offset;
    }

    public Spanned fromHtml(String html) {
        return Html.fromHtml(html, this, null);
    }

    @Override
    public Drawable getDrawable(String source) {
        try {
            Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // The cast drops the fraction: an offset of 4.7 gives 4, and a 24x24 drawable then
            // gets bounds (0, 4, 24, 28).
            int top = (int) verticalOffset;
            drawable.setBounds(0, top, w, top + h);
            return drawable;
        } catch (RuntimeException e) {
            // A non-numeric src (NumberFormatException) or an unknown resource id
            // (Resources.NotFoundException) ends here, and the image gets no drawable.
            return null;
        }
    }
}
