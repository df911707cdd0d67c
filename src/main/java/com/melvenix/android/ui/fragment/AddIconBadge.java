/*
 * Keeps the latest launcher badge count in memory and logs it.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.util.Log;

/**
 * 替身：代替小米桌面的图标角标（靠通知实现），这里只记住最后一次设置的数字。
 */
public class AddIconBadge {

	/**
	 * volatile makes a count set on one thread visible to readers on other threads.
	 */
	private static volatile int lastCount;

	public static void xiaoMiIconBadge(Context context, Class<?> launcher, int count) {
		lastCount = count;
		Log.d("AddIconBadge", launcher.getSimpleName() + " badge " + count);
	}

	// 最后一次设置的角标数（测试用）
	public static int getLastCount() {
		return lastCount;
	}
}
