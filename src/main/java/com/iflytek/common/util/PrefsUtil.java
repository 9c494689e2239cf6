/*
 * Opens the named SharedPreferences in MODE_PRIVATE, so only the calling app can read or write
 * them.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static SharedPreferences getPrefs(Context context, String prefsName) {
        return context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
    }

}
