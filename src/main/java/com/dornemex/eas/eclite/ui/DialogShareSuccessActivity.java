/*
 * Dialog shown after a share: one button just closes it, the other opens ChatActivity for the
 * conversation passed in and then closes.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvenix.client.R;

/**
 * 分享成功的对话框: 返回分享来源的应用, 或留下打开该会话
 */
public class DialogShareSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_success);

		findViewById(R.id.share_success_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share_success_stay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有 groupId 时按单聊的 userId 打开
				Intent intent = new Intent(DialogShareSuccessActivity.this, ChatActivity.class);
				// Both extras pass through unchanged; ChatActivity closes at once if both are
				// empty.
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("userId", getIntent().getStringExtra("userId"));
				startActivity(intent);
				finish();
			}
		});
	}
}
