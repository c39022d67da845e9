/*
 * Tests for null or empty; a string of spaces counts as not empty.
 */
package cn.zalvalia.star.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null 或 "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
