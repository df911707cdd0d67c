/*
 * Static runtime state: the latest unread Count set by other code, and a connectivity check
 * through the system ConnectivityManager.
 */
package com.melvenix.android.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.melvenix.android.domain.Count;

/**
 * 运行时状态：未读计数、网络是否可用
 */
public class RuntimeConfig {

	private static volatile Count count;

	public static void setCount(Count c) {
		count = c;
	}

	public static long getUnreadMessage() {
		// The volatile field is read once so the null check and the read use the same object;
		// before any setCount the unread count is 0.
		Count c = count;
		return c == null ? 0 : c.unreadCount;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) EContactApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
