/*
 * Runs the gesture-lock countdown. After the given delay, one shared task on the main looper sets
 * the lock-in-duration flag to false, and a correct code in UnlockGesturePasswordActivity sets it
 * back to true. Each start removes any pending run first, so at most one countdown is queued.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.data.prefs.AppPrefs;

/**
 * 手势密码的计时：应用退到后台后开始计时，时间到了下次回来要重新解锁
 */
public class Utils {

	// 退到后台后多久需要重新解锁（毫秒）
	public static final long UNLOCKDURATIONTIME = 60000L;

	private static Handler sHandler;

	private static final Runnable LOCK_TASK = new Runnable() {
		@Override
		public void run() {
			AppPrefs.setLockInDuration(false);
		}
	};

	private static synchronized Handler handler() {
		// The handler is rebuilt if the main looper differs from the one it was made on.
		if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public static void cancelGestureTimer() {
		handler().removeCallbacks(LOCK_TASK);
	}

	// 到时后标记不在解锁有效期内
	public static void startGestureCountDuration(long duration) {
		Handler h = handler();
		h.removeCallbacks(LOCK_TASK);
		h.postDelayed(LOCK_TASK, duration);
	}
}
