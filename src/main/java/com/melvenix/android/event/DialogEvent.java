/*
 * Carries a title and message, then builds and shows an alert dialog on a given activity. The
 * dialog has one button that dismisses it. The shown dialog is returned so the caller can keep or
 * dismiss it.
 */
package com.melvenix.android.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 总线事件：请当前页面弹出一个提示框
 */
public class DialogEvent {

	private String title;
	private String message;

	public DialogEvent(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public AlertDialog show(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}
}
