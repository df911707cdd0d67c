package com.dornemex.eas.eclite.ui.utils;

public class StringUtils {

	/** null、空串或只有空白 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 在 isBlank 之外，把文本 "null" 也当作空 */
	public static boolean isStickBlank(String s) {
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}
}
