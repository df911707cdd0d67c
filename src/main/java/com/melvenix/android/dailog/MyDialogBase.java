/*
 * Declares the callback that receives the clicked View of a dialog button.
 */
package com.melvenix.android.dailog;

import android.view.View;

/**
 * 对话框按钮的回调
 */
public class MyDialogBase {

	public interface onBtnClickListener {
		void onBtnClick(View v);
	}
}
