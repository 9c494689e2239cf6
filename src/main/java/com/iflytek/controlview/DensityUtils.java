/*
 * Converts dp to whole pixels with the display density, read from the window manager's default
 * display when a context is given and from system resources when it is null.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before truncating rounds non-negative results to nearest, e.g. 15 dp at
        // density 2.75 gives 41.25 + 0.5, truncated to 41 px.
        return (int) (getDensity(context) * dp + 0.5f);
    }

    private static float getDensity(Context context) {

        if (context == null) {
            return Resources.getSystem().getDisplayMetrics().density;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.density;
        }
    }
}
