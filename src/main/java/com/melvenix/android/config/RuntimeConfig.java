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
		Count c = count;
		return c == null ? 0 : c.unreadCount;
	}

	public static boolean isNetworkAvailable() {
		Context ctx = EContactApplication.getAppContext();
		if (ctx == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
