/*
 * Shows toasts on the application context, either at the default spot or offset from the top or
 * bottom by a share of the screen height.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    public ToastUtil() {
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context context, String msg) {
        // Uses the top placement with LENGTH_SHORT.
        showTopToast(context,msg,Toast.LENGTH_SHORT);
    }

    public static void showTopToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        int xOffset = 0;
        // The offset is seven tenths of ScreenUtil.getScreenHeight, so a height of 1920 gives
        // 1344.
        int yOffset = ScreenUtil.getScreenHeight(context) * 7 / 10;
        toast.setGravity(Gravity.TOP, xOffset, yOffset);
        toast.show();
    }

    public static void showBottomToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        int xOffset = 0;
        // A tenth of the same height, so 192 for 1920, measured up from the bottom.
        int yOffset = ScreenUtil.getScreenHeight(context) / 10;
        toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
        toast.show();
    }
}
