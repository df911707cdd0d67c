/*
 * Keeps the gesture-lock settings in a private preferences file: whether the lock is on, whether
 * an unlock is still in effect, and the gesture code. Each setter commits synchronously on the
 * calling thread before returning.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 应用设置（手势密码）
 */
public class AppPrefs {

	private static final String NAME = "app_prefs";
	private static final String KEY_LOCK = "gesture_lock";
	private static final String KEY_LOCK_IN_DURATION = "lock_in_duration";
	private static final String KEY_GESTURE_CODE = "gesture_code";

	/**
	 * Reopened through the application context on every call, so no Activity context is held.
	 */
	private static SharedPreferences prefs() {
		return AndroidUtils.appCtx().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 是否开启了手势密码
	public static boolean islock() {
		return prefs().getBoolean(KEY_LOCK, false);
	}

	public static void setLock(boolean lock) {
		prefs().edit().putBoolean(KEY_LOCK, lock).commit();
	}

	// 是否还在解锁有效期内
	public static boolean islockinduration() {
		// Defaults to true when the key was never written.
		return prefs().getBoolean(KEY_LOCK_IN_DURATION, true);
	}

	public static void setLockInDuration(boolean inDuration) {
		prefs().edit().putBoolean(KEY_LOCK_IN_DURATION, inDuration).commit();
	}

	public static String getGestureCode() {
		// Returns an empty string when no code is stored.
		return prefs().getString(KEY_GESTURE_CODE, "");
	}

	public static void setGestureCode(String code) {
		prefs().edit().putString(KEY_GESTURE_CODE, code).commit();
	}
}
