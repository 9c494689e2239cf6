/*
 * Reads the width and height in pixels from the context's resource display metrics. Each call
 * builds a new immutable pair from the current metrics.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).width;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).height;
    }

    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Plain value object with public final fields. getScreenWidth and getScreenHeight each build
     * one and return a single field.
     */
    public static class ScreenSize {
        public final int width;
        public final int height;

        public ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
