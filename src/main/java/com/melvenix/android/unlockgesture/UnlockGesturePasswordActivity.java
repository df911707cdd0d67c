/*
 * Blocks the app behind a code field until the typed code equals the stored gesture code, and the
 * back key does nothing here. A match sets the lock-in-duration flag to true and closes the
 * screen. Utils' delayed task later sets that flag back to false. A miss clears the field and
 * shows a toast.
 */
package com.melvenix.android.unlockgesture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 手势密码解锁页：输入正确的密码才能回到应用，返回键无效。
 * 不继承 KDBaseFragmentActivity，免得它的 onResume 再次打开本页。
 */
public class UnlockGesturePasswordActivity extends Activity {

	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_gesture_password);
		mCodeEdit = (EditText) findViewById(R.id.unlock_code_edit);
		findViewById(R.id.unlock_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeEdit.getText().toString();
				// String.equals is called on the typed text, so a null stored code never matches.
				if (code.equals(AppPrefs.getGestureCode())) {
					AppPrefs.setLockInDuration(true);
					finish();
				} else {
					mCodeEdit.setText("");
					ToastUtils.showMessage(UnlockGesturePasswordActivity.this, "手势密码错误");
				}
			}
		});
	}

	// 锁定期间不能返回
	@Override
	public void onBackPressed() {
	}
}
