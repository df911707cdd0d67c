/*
 * Records analytics events and screen pause and resume as debug log lines under the tag TrackUtil;
 * the Context arguments are never read. An event with a value logs as "event: name = value".
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 替身：代替统计分析 SDK（埋点），这里只把事件写到日志。
 */
public class TrackUtil {

	private static final String TAG = "TrackUtil";

	public static void traceEvent(Context context, String event) {
		Log.d(TAG, "event: " + event);
	}

	public static void traceEvent(Context context, String event, String value) {
		Log.d(TAG, "event: " + event + " = " + value);
	}

	public static void traceActivityrPause(Activity activity) {
		Log.d(TAG, "pause: " + activity.getClass().getSimpleName());
	}

	public static void traceActivityrResume(Activity activity) {
		Log.d(TAG, "resume: " + activity.getClass().getSimpleName());
	}
}
