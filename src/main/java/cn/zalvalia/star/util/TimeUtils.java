/*
 * Formats a millisecond timestamp or a Date with a SimpleDateFormat pattern, in the default locale
 * and time zone.
 */
package cn.zalvalia.star.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式
 */
public class TimeUtils {

	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String formatTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
