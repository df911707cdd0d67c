/*
 * Builds stock Android dialogs. The show methods create the dialog and show it at once, except
 * when the activity is finishing, and return it either way. getProgressDlg returns its dialog
 * unshown.
 */
package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melvenix.android.dailog.MyDialogBase;

/**
 * 常用对话框
 */
public class DialogFactory {

	public static AlertDialog showAlert(Activity activity, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// Four-argument form: the dialog can still be closed with Back.
		return showAlert(activity, msg, ok, cancel, true);
	}

	/**
	 * 提示框：“确定”按钮；cancel 不为空时再加“取消”按钮。cancelable 为 false 时返回键关不掉
	 */
	public static AlertDialog showAlert(Activity activity, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", ok);
		if (cancel != null) {
			builder.setNegativeButton("取消", cancel);
		}
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		// Showing a dialog on a finishing activity can fail with a bad window token, so there the
		// dialog is only built and is returned unshown.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	// 进度框，调用方自己 show
	public static ProgressDialog getProgressDlg(Activity activity, String msg) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		// Touches outside do not close it; Back still can, because cancelable is left at its
		// default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 两个按钮的对话框：按钮先回调 onBtnClick，然后关闭对话框；回调为空时只关闭
	 */
	public static AlertDialog showMyDialog2Btn(Activity activity, String title, String text, String leftText,
			final MyDialogBase.onBtnClickListener left, String rightText,
			final MyDialogBase.onBtnClickListener right) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(text);
		// Left maps to the negative button and right to the positive one.
		builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (left != null) {
					// getButton(which) hands the callback the Button that was pressed. dismiss
					// runs after it, and also runs when the callback is null.
					left.onBtnClick(((AlertDialog) dialog).getButton(which));
				}
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (right != null) {
					right.onBtnClick(((AlertDialog) dialog).getButton(which));
				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
