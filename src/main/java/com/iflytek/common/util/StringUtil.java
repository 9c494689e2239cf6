/*
 * String checks that accept null: blank means null, empty or only characters that trim removes,
 * and trimNullToEmpty maps null to "".
 */
package com.iflytek.common.util;

import android.text.TextUtils;

public class StringUtil {

    public final static boolean isBlank(CharSequence text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim());
    }

    public final static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static String trimNullToEmpty(String string) {
        if (string == null) return "";

        return string.trim();
    }

}
