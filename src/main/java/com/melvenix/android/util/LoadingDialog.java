/*
 * Keeps at most one progress dialog for the whole app. Each show first dismisses the current
 * dialog, and dismissing forgets it. The short overload makes the dialog cancelable with back but
 * not by a touch outside it.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载框：同一时间只显示一个
 */
public class LoadingDialog {

	private static final LoadingDialog instance = new LoadingDialog();

	private ProgressDialog mDialog;

	private LoadingDialog() {
	}

	public static LoadingDialog getInstance() {
		return instance;
	}

	public void showLoading(Activity activity, String msg) {
		showLoading(activity, msg, true, false);
	}

	public void showLoading(Activity activity, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
		// This runs first, so an old dialog is removed even when the new activity is finishing and
		// nothing new is shown.
		dismissLoading();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(msg);
		mDialog.setCancelable(cancelable);
		mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		mDialog.show();
	}

	public void dismissLoading() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 页面已经销毁，窗口不在了
			}
			// The field is cleared even when dismiss threw, so the next call starts fresh.
			mDialog = null;
		}
	}
}
