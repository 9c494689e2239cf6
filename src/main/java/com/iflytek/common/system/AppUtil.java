/*
 * Checks whether two messaging apps, identified by the package names in the constants, are
 * installed, and launches the first of them. Both checks share isInstalled.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 第三方应用（微信、QQ）的安装检测与启动
 */
public class AppUtil {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    public static void openWeixin(Context context) {
        // This is null when the package is absent or has no launcher activity, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
        if (intent != null) {
            // The context may not be an Activity, and starting an activity from such a context
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters: an absent package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
