/*
 * Records the last badge count in a static field shared by all instances and logs it with the
 * package name; the launcher icon is not touched.
 */
package com.melvenix.android.badge;

import android.content.Context;
import android.util.Log;

/**
 * 替身：代替桌面图标角标库，这里只记住最后一次设置的数字。
 */
public class ShortcutBadger {

	private static volatile int lastCount;

	private final Context context;

	private ShortcutBadger(Context context) {
		this.context = context;
	}

	public static ShortcutBadger with(Context context) {
		// A new instance per call; only the static count outlives it.
		return new ShortcutBadger(context);
	}

	public void count(int count) {
		lastCount = count;
		Log.d("ShortcutBadger", context.getPackageName() + " badge " + count);
	}

	// 最后一次设置的角标数（测试用）
	public static int getLastCount() {
		return lastCount;
	}
}
