/*
 * Scans the running services reported by ActivityManager for one whose class name and package name
 * both match.
 */
package com.iflytek.common.system;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /** 指定包内的该服务是否在运行 */
    public static boolean isServiceRunning(Context context, String className, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped count. A null list falls
        // through to false.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Both names must match exactly, so a class of the same name in another package
                // does not count.
                if (info.service.getClassName().equals(className)
                        && info.service.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
