/*
 * Turns counts into short display text, switching to units of 万 (ten thousand) above 9999;
 * formatNumericString parses text first and maps unparsable input to 0.
 */
package com.iflytek.common.util;

/**
 * 数字格式化工具类
 */
public class NumberFormatter {

	public static String formatCount(int value) {
		return formatIntWan(value);
	}

	/**
	 * 格式化以ww为单位的值.(万)
	 * @param value 原始值
	 * @return 如 1.2万
	 */
	public static String formatIntWan(int value) {
		String result;
		String v;
		if (value > 9999) {
			v = String.format("%.1f", (float) value / 10000.0F);
			// One decimal is kept unless it is .0 or the value exceeds 999999: 12345 gives 1.2万,
			// 99999 rounds to 10.0 and gives 10万, and 1234567 gives 123.5, cut to 123万.
			if (v.endsWith(".0") || value > 999999) {
				v = v.substring(0, v.length() - 2);
			}
			result = String.format("%s万", v);
		} else {
			// Zero and negative inputs both display as 0.
			if (value <= 0) {
				value = 0;
			}
			result = String.format("%d", value);
		}
		return result;
	}

	/**
	 * 对以ww为单位的值进行格式化.(万)
	 * @param text 原始值数字
	 * @return 如 1.2万
	 */
	public static String formatNumericString(String text) {
		int temp = NumberParser.parseInt(text);
		return formatCount(temp);
	}

	/**
	 * 格式化以ww为单位的值.(万)
	 */
	public static String formatLong(long value) {
		String result;
		String v;
		if (value > 9999) {
			v = String.format("%.1f", value / 10000.0F);
			if (v.endsWith(".0") || value > 999999) {
				v = v.substring(0, v.length() - 2);
			}
			result = String.format("%s万", v);
		} else {
			if (value <= 0) {
				value = 0;
			}
			result = String.format("%d", value);
		}
		return result;
	}

}
