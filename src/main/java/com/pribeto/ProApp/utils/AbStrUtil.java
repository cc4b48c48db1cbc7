package com.pribeto.ProApp.utils;

public class AbStrUtil {
	/** true for null, "" or blank text */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** true when the text holds Chinese characters */
	public static boolean isChinese(String str) {
		// True when at least one character lies in U+4E00..U+9FA5.
		return str != null && str.matches(".*[\\u4e00-\\u9fa5].*");
	}

	/** true when the text is all digits */
	public static boolean isNumber(String str) {
		// An empty string is not a number.
		return str != null && str.matches("\\d+");
	}
}
