/*
 * encode produces one Base64 line with no line breaks (NO_WRAP). decode uses DEFAULT, which also
 * accepts wrapped input.
 */
package com.iflytek.common.util;

import android.util.Base64;

/**
 * 二进制数据与文本之间的Base64编解码
 */
public class ByteCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
