/*
 * Holds a process-wide login flag and performs logout. Logout resets the flag, clears UserPrefs
 * and Me, then restarts the app at StartActivity.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.StartActivity;

/**
 * 登录状态和退出登录（登录流程本身不在本应用里）
 */
public class RegisterFlowUtil {

	private static final RegisterFlowUtil instance = new RegisterFlowUtil();

	/**
	 * The field is volatile, so a write on one thread is seen by readers on other threads.
	 */
	private volatile boolean isLoginMelveNixSuccess = false;

	private RegisterFlowUtil() {
	}

	public static RegisterFlowUtil getInstance() {
		return instance;
	}

	public void setIsLoginMelveNixSuccess(boolean success) {
		isLoginMelveNixSuccess = success;
	}

	/**
	 * 清掉当前登录用户，回到启动页，关闭当前页面
	 */
	public void userLogout(Activity activity) {
		isLoginMelveNixSuccess = false;
		UserPrefs.clear();
		Me.clear();
		Intent intent = new Intent(activity, StartActivity.class);
		// NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to the
		// logged-out user's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
