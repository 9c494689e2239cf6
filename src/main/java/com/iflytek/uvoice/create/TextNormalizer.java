/*
 * Turns CRLF and lone CR into LF, then drops every surrogate char and every control char except
 * LF, so emoji and other supplementary-plane characters vanish whole and tabs are removed too;
 * null passes through as null.
 */
package com.iflytek.uvoice.create;

/**
 * 作品文本规范化：统一换行，去掉语音合成读不出的字符（表情等增补平面字符与控制字符）
 */
public class TextNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String unified = text.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder sb = new StringBuilder(unified.length());
        for (int i = 0; i < unified.length(); i++) {
            char c = unified.charAt(i);
            if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n')) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
