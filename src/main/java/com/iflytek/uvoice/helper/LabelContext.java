/*
 * Styles TextViews as labels: each call builds a new rounded GradientDrawable in the given colour,
 * puts white text on it and hides the view when the text is empty.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 主播、作品等的标签样式：圆角色块底、白字
 */
public class LabelContext {
    private static final String DEFAULT_COLOR = "#59C943";
    private final float radius;

    public LabelContext(Context context) {
        // The corner radius is 3dp converted to pixels, for example 6px at density 2.0.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public String getDefaultColor() {
        return DEFAULT_COLOR;
    }

    /** rgb如"#59c943"或"59c943"，无法解析时用默认颜色 */
    public Drawable getBackgroundDrawable(String rgb) {
        int color;
        try {
            // A missing '#' is added first, so '59c943' and '#59c943' parse the same. An
            // unparsable string falls back to the default colour, and so does a null rgb, whose
            // startsWith throws.
            color = Color.parseColor(rgb.startsWith("#") ? rgb : "#" + rgb);
        } catch (RuntimeException e) {
            color = Color.parseColor(DEFAULT_COLOR);
        }
        return createDrawable(color);
    }

    private Drawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** 显示标签文字，文字为空时隐藏 */
    public void setLabel(TextView view, String text, int color) {
        show(view, text, createDrawable(color));
    }

    /** 同上，颜色为"#59c943"形式的文字 */
    public void setLabel(TextView view, String text, String rgb) {
        show(view, text, getBackgroundDrawable(rgb));
    }

    private void show(TextView view, String text, Drawable background) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackground(background);
        // The text is set before the visibility check, so a null or empty text still clears the
        // old label and leaves the view GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
