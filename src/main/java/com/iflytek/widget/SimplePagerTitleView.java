/*
 * Text title for a MagicIndicator tab, recolored by the indicator through onSelected and
 * onDeselected. The colors and the bold option must be set before the first selection change,
 * because the handlers only read the stored fields.
 */
package com.iflytek.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 指示器的文字标签：选中时换色，可选加粗
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int selectedColor;
    private int normalColor;
    private boolean selectedBold;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Only the normal color is applied right away, so a title shows it before any callback;
        // the selected color waits for onSelected, and until set it is 0.
        setTextColor(normalColor);
    }

    public void setSelectedBold(boolean selectedBold) {
        this.selectedBold = selectedBold;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        if (selectedBold) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        // Deselection always resets to the default typeface, which undoes bold applied on
        // selection even if selectedBold was turned off in between.
        setTypeface(Typeface.DEFAULT);
    }
}
