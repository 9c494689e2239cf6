/*
 * Subclass of the support-library ViewPager under the same simple name, adding only the two
 * standard View constructors.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与ViewPagerAdapter配套的ViewPager
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
