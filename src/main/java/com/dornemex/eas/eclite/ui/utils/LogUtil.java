/*
 * Forwards each call to the android.util.Log method of the same level, passing tag and throwable
 * unchanged and the message through str().
 */
package com.dornemex.eas.eclite.ui.utils;

import android.util.Log;

/**
 * android.util.Log 的包装；msg 为 null 时记空串（Log 不接受 null）
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, str(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, str(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, str(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, str(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, str(msg), tr);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, str(msg), tr);
	}

	/**
	 * Shared by every method, so the null rule lives in one place.
	 */
	private static String str(String msg) {
		return msg == null ? "" : msg;
	}
}
