/*
 * Estimates display width by counting each character that matches a pattern as one unit and every
 * other character as half a unit.
 */
package com.iflytek.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextWidthUtil {

	/**
	 * 获取中文字符宽度
	 */
	public final static int getChineseWidth(String text) {
		return getMatchWidth(text, "[\\u4e00-\\u9fa5]");
	}

	/**
	 * 获取全角字符（不仅仅是中文）的宽度
	 */
	public final static int getNonAsciiWidth(String text) {
		return getMatchWidth(text, "[^\\x00-\\xff]");
	}

	/**
	 * 按宽度规则获取字符串宽度
	 */
	public final static int getMatchWidth(String text, String regEx) {
		int result = 0;
		// Null text gives 0, and a null pattern gives the plain length.
		if (text != null) {
			if (regEx == null) {
				result = text.length();
			} else {
				Pattern p1 = Pattern.compile(regEx);
				Matcher m = p1.matcher(text);
				while (m.find()) {
					result++;
				}
				// 其余字符每两个计一个宽度，不足两个按一个计
				int rest = text.length() - result;
				// For "中文abc", 2 matches plus 3 other characters rounded up to 2 give a width of
				// 4.
				if (rest % 2 != 0) {
					rest++;
				}
				result += rest / 2;
			}
		}
		return result;
	}
}
