/*
 * Collects people by opening FriendSelectActivity and, on confirm, returns their ids as the
 * String[] extra "personId". mSelected is the one selection list: it is handed to the adapter,
 * copied out to the friend picker, and replaced wholesale by the picker's result.
 * refreshSelection() runs after each change so the count, the confirm button and the list agree.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.FriendSelectActivity;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择: 从好友中选人, 确定后返回所选人员的 id("personId")
 */
public class PersonContactsSelectActivity extends SwipeBackActivity {

	/**
	 * Request code for FriendSelectActivity, checked in onActivityResult.
	 */
	private static final int REQ_SELECT_FRIEND = 1;

	/**
	 * Shared by reference with the adapter, so it is changed in place and never reassigned.
	 */
	private ArrayList<PersonDetail> mSelected = new ArrayList<PersonDetail>();
	private PersonChooseAdapter mAdapter;
	private TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_person_contacts_select);
		// "creates": 发起群聊, "add": 添加人员
		mTitleBar.setTopTitle("creates".equals(getIntent().getStringExtra("grouplist")) ? "发起群聊" : "选择联系人");

		findViewById(R.id.person_select_from_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("friendGroupName", "我的好友");
				// A copy is passed, so mSelected changes only when the picker returns.
				bundle.putSerializable("intent_selected_person", new ArrayList<PersonDetail>(mSelected));
				ActivityIntentTools.gotoActivityForResultWithBundle(PersonContactsSelectActivity.this,
						FriendSelectActivity.class, bundle, REQ_SELECT_FRIEND);
			}
		});
		tvCount = (TextView) findViewById(R.id.person_select_count);
		ListView listView = (ListView) findViewById(R.id.person_select_list);
		mAdapter = new PersonChooseAdapter(this, mSelected, mSelected, null);
		mAdapter.setIsHideLeftBtn(true);
		listView.setAdapter(mAdapter);
		// Runs after the adapter exists, since refreshSelection notifies it.
		refreshSelection();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnText("确定");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection returns nothing and keeps the screen open.
				if (mSelected.isEmpty()) {
					return;
				}
				// Ids keep the selection order; three picked people give a three-element array.
				String[] ids = new String[mSelected.size()];
				for (int i = 0; i < ids.length; i++) {
					PersonDetail p = mSelected.get(i);
					// 只存本地没有的人
					if (Cache.getPersonDetail(p.id) == null) {
						Cache.cachePersonDetail(p);
					}
					ids[i] = p.id;
				}
				Intent result = new Intent();
				result.putExtra("personId", ids);
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	private void refreshSelection() {
		tvCount.setText("已选择" + mSelected.size() + "人");
		// Confirm is enabled only when at least one person is picked.
		mTitleBar.setRightBtnEnable(!mSelected.isEmpty());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is accepted only when "ComeFrom" names FriendSelectActivity; other results
		// leave the selection untouched.
		if (requestCode == REQ_SELECT_FRIEND && resultCode == RESULT_OK && data != null
				&& FriendSelectActivity.class.getName().equals(data.getStringExtra("ComeFrom"))) {
			List<PersonDetail> persons = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
			// The picker's list replaces the selection rather than merging; a missing list clears
			// it.
			mSelected.clear();
			if (persons != null) {
				mSelected.addAll(persons);
			}
			refreshSelection();
		}
	}
}
