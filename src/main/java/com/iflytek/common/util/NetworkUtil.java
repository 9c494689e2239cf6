/*
 * Reports whether a Wi-Fi or mobile network is connected, checking Wi-Fi first.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager mgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }

        // Only these two types are consulted, so a device connected through any other type still
        // yields false.
        NetworkInfo mobileInfo = mgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }

        return false;

    }

}
