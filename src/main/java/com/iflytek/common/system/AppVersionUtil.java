/*
 * Reads a package's version name through PackageManager and never returns null.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /** 取不到时返回空串 */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName is null when the manifest omits it, so that case also becomes the empty
            // string.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
