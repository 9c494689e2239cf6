/*
 * Formats epoch milliseconds as date and time text, counts calendar days between dates and renders
 * durations. The pattern formatters other than formatInShanghai all go through formatMillis, which
 * builds a new SimpleDateFormat on each call in the device's default time zone, so no formatter is
 * shared between threads.
 */
package com.iflytek.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	static Calendar calendar = Calendar.getInstance();

	/**
	 * 简要的按指定格式进行当前时间的格式化.
	 */
	public static String formatCurrent(String pattern) {
		return formatMillis(pattern, System.currentTimeMillis());
	}

	/**
	 * 简要的当前时间的格式化 格式:yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTimeNow() {
		return formatCurrent("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 简要的日期的格式化 格式:yyyy-MM-dd
	 * 
	 * @param time
	 *            从1970年1月1日起的毫秒数
	 */
	public static String formatDate(long time) {
		return formatMillis("yyyy-MM-dd", time);
	}

	/**
	 * 简要的日期的格式化 格式:yyyy-MM-dd HH:mm:ss
	 * 
	 * @param time
	 *            从1970年1月1日起的毫秒数
	 */
	public static String formatDateTime(long time) {
		return formatMillis("yyyy-MM-dd HH:mm:ss", time);
	}

	/**
	 * 获取当前日期的简要形式 格式 yyyy-MM-dd
	 */
	public static String formatTodayDate() {
		return formatCurrent("yyyy-MM-dd");
	}

	/**
	 * 简要的按指定格式进行给定毫秒数时间的格式化.
	 */
	public static String formatMillis(String pattern, long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(millis));
	}

	/**
	 * 格式化东八区(上海)的时间
	 */
	public static String formatInShanghai(String pattern, long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf.format(new Date(millis));
	}

	/**
	 * 返回两个以“yyyy-MM-dd”指定日期的天数之差
	 * 
	 * @param before
	 *            格式yyyy—MM—dd
	 * @param after
	 *            格式yyyy—MM—dd
	 */
	public static int daysBetween(String before, String after) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int days = 0;
		// If either string fails to parse, the exception is swallowed and 0 is returned, the same
		// as for two equal dates.
		try {
			java.util.Date d1 = sdf.parse(before);
			java.util.Date d2 = sdf.parse(after);
			days = daysBetweenDates(d1, d2);
		} catch (ParseException e) {
		}
		return days;
	}

	public static int daysBetweenDates(Date before, Date after) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Round-tripping through yyyy-MM-dd drops the time of day, so 23:59 one day and 00:01 the
		// next differ by one day, not zero.
		Date d1 = sdf.parse(sdf.format(before));
		Date d2 = sdf.parse(sdf.format(after));
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		long t1 = c.getTimeInMillis();
		c.setTime(d2);
		long t2 = c.getTimeInMillis();
		// The result is negative when after is earlier than before, and the division truncates
		// toward zero.
		return Integer.parseInt(String.valueOf((t2 - t1) / (1000 * 3600 * 24)));
	}

	public static String formatSecondsClock(long durationMs) {
		// Rounds to the nearest whole second first: 65,499 ms gives 65 s and prints 01:05, while
		// 65,500 ms gives 66 s.
		int seconds = Math.round(durationMs / 1000.0f);
		return formatMinutesSeconds(seconds);
	}

	public static String formatMinutesSeconds(int seconds) {
		int minute = seconds / 60;
		int second = seconds % 60;
		String sMinute;
		// Each part is zero-padded to two digits but not capped: 125 s prints 02:05 and 6,000 s
		// prints 100:00.
		if (minute > 9) {
			sMinute = String.valueOf(minute);
		} else {
			sMinute = "0" + minute;
		}
		String sSecond;
		if (second > 9) {
			sSecond = String.valueOf(second);
		} else {
			sSecond = "0" + second;
		}
		return sMinute + ":" + sSecond;
	}

	public static String formatDurationMs(long durationMs) {
		// Minutes are whole minutes and the remainder keeps its milliseconds, so 83,500 ms prints
		// 1分23.500秒 and 4,500 ms prints 4.500秒.
		long minutes = durationMs / 1000 / 60;
		long seconds = durationMs % (1000 * 60);
		if (minutes > 0) {
			return String.format("%d分%.3f秒", minutes, seconds / 1000f);
		} else {
			return String.format("%.3f秒", seconds / 1000f);
		}
	}

}
