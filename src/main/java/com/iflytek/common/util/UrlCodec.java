/*
 * Percent-decodes URLs as UTF-8 and percent-encodes only the Chinese characters in a string,
 * leaving the rest untouched.
 */
package com.iflytek.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlCodec {

	/**
	 * 根据utf-8编码,解码url
	 */
	public static String decodeUrl(String url) {
		String result = null;
		try {
			// URLDecoder also turns '+' into a space; null is returned only if the charset is
			// rejected.
			result = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String encodeChineseChars(String src, String enc) {
		if (src != null) {
			Pattern p1 = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher m = p1.matcher(src);
			while (m.find()) {
				String s = m.group();
				try {
					// All occurrences are replaced at once, and the matcher still scans the
					// original text, so repeats change nothing more.
					src = src.replaceAll(s, URLEncoder.encode(s, enc));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return src;
	}

	public static String encodeChineseGbk(String src) {
		return encodeChineseChars(src, "gbk");
	}
}
