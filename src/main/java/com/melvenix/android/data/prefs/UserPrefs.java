/*
 * Reads and writes string values of the signed-in user in a private preferences file, looked up by
 * key name. clear removes every key at once.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 登录用户的信息，登录时写入（键 id、userId、oId、open_eid、name、photoId、photoUrl、networkId）
 */
public class UserPrefs {

	private static final String NAME = "user_prefs";

	private static SharedPreferences prefs() {
		return AndroidUtils.appCtx().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 没有时返回 ""
	public static String getString(String key) {
		return prefs().getString(key, "");
	}

	public static void setString(String key, String value) {
		// commit writes synchronously before returning.
		prefs().edit().putString(key, value).commit();
	}

	// 退出登录时清空
	public static void clear() {
		prefs().edit().clear().commit();
	}

	public static String getNetworkId() {
		// Goes through getString, so a missing id comes back as an empty string.
		return getString("networkId");
	}
}
