/*
 * Reads and writes one private preferences file, picking the typed getter or putter from the
 * runtime class of the default (on read) or the value (on write). Boolean, Integer, Long and Float
 * keep their own types, and anything else is stored as its toString text. A read must pass a
 * default of the same type the value was written with, because a typed getter can throw when the
 * stored type differs.
 */
package com.iflytek.uvoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，值的类型由默认值(读)或所给的值(写)决定
 */
public class PreferenceUtil {
    private static final String NAME = "uvoice_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = prefs(context);
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default, including a String or null, reads as a string; a non-string default
        // is first turned into its text, so a Double 1.5 becomes "1.5".
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply persists asynchronously, so the call returns before the value reaches disk, though
        // later reads through the same preferences already see it.
        editor.apply();
    }
}
