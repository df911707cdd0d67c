/*
 * Edits a group name: the current name arrives in the "groupname" extra, and the save button
 * returns the edited name under the same key with RESULT_OK.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 修改群组名称: 保存后把新名称("groupname")交回群设置
 */
public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {

	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_name_modify);
		etName = (EditText) findViewById(R.id.et_group_name);
		String name = getIntent().getStringExtra("groupname");
		if (name != null) {
			etName.setText(name);
			// The cursor goes to the end of the prefilled name.
			etName.setSelection(name.length());
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("群组名称");
		mTitleBar.setRightBtnText("保存");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are dropped before the empty check, so a name of only spaces
				// is rejected and the screen stays open without a result.
				String name = etName.getText().toString().trim();
				if (name.length() == 0) {
					ToastUtils.showMessage(ChatSettingGroupNameModifyActivity.this, "群组名称不能为空");
					return;
				}
				Intent result = new Intent();
				result.putExtra("groupname", name);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
