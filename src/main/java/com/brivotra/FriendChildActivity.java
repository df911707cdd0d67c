/*
 * Lets the user pick a target group when moving a friend, by browsing the group tree one level at
 * a time. The first load passes an empty id, and the response's groupId becomes the current group.
 * Each reply lists only its subgroups (departments). Tapping one makes it current and loads its
 * children. "完成" returns the old group id, the chosen group id and the user id as RESULT_OK, while
 * "取消" just finishes.
 */
package com.brivotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.brivotra.adapter.FriendChildAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendChildActivity extends SwipeBackActivity {
	
	PullToRefreshLayout refreshLayout;
	ListView groupListview;
	FriendChildAdapter adapter;
	GroupBean groupBean;
	
	/**当前群组Id**/
	private String currentGroupId = "";
	/**
	 * oldGroupId and userId come from the intent and go back unchanged in the result; a missing
	 * key leaves null.
	 */
	private String oldGroupId = "";
	private String userId = "";
	/**
	 * One list object is cleared and refilled on every reply and handed to the adapter each time.
	 */
	List<FriendTeamType> friendTeams = new ArrayList<FriendTeamType>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendteam);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.friend_refresh_layout); 
		groupListview = (ListView) findViewById(R.id.group_list);
		initIntent(getIntent());
		// The empty id lets the server's reply decide the starting group.
		initData(currentGroupId);
	}
	
	private void initIntent(Intent intent) {
		Bundle bd = intent.getExtras();
		if(bd!=null){
			oldGroupId = bd.getString("oldGroupId");
			userId=bd.getString("userId");
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle("移动好友");
		getTitleBar().setRightBtnStatus(View.VISIBLE);
		getTitleBar().setLeftBtnText("取消");
		getTitleBar().setRightBtnText("完成");
		getTitleBar().setTopLeftClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// newGroupId is currentGroupId, which is still "" if no load has succeeded yet.
		getTitleBar().setTopRightClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("oldGroupId", oldGroupId);
				intent.putExtra("newGroupId", currentGroupId);
				intent.putExtra("userId", userId);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
	
	/**
	 * The loader calls start and then success or failed, and both end by dismissing the loading
	 * dialog.
	 */
	private void initData(String groupId){
		FriendUtils utils = new FriendUtils();
		utils.loadGroupList(this, groupId, new FriendUtils.LoadCallBack(){

			@Override
			public void start() {
				LoadingDialog.getInstance().showLoading(FriendChildActivity.this, "正在请求，请稍后...", true, true);
			}

			@Override
			public void success(String result) {
				LoadingDialog.getInstance().dismissLoading();
				// Parsing happens before currentGroupId is read, so the first reply can supply it.
				GroupBean bean = parseBean(result);
				parseData(bean);
				// Filled only while blank, from the first reply. After a tap, currentGroupId is
				// already set, so the reply does not overwrite it.
				if(StringUtils.isBlank(currentGroupId)){
					currentGroupId = bean.getGroupId();
				}
				Log.e("data:", result);
			}

			@Override
			public void failed(String errorMsg) {
				LoadingDialog.getInstance().dismissLoading();
			}
			
		});
	}

	/**
	 * Each department becomes a group row (true flag), and persons are ignored on this screen.
	 * Entries that are not objects are skipped.
	 */
	private void parseData(GroupBean bean){
		groupBean = bean;
		friendTeams.clear();
		if(bean.getDepartments()!=null){
			for(int i=0;i<bean.getDepartments().length();i++){
				JSONObject object;
				try {
					object = bean.getDepartments().getJSONObject(i);
					FriendTeamType type = new FriendTeamType(true,object);
					friendTeams.add(type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(adapter == null){
			adapter = new FriendChildAdapter(this, friendTeams);
			groupListview.setAdapter(adapter);
		}else{
			adapter.updateData(friendTeams);
		}
		// Set again on every reply. A tap sets currentGroupId before its load finishes, so "完成"
		// returns the tapped id even if that load fails.
		adapter.setOnViewItemClickListener(new FriendChildAdapter.OnViewItemClickListener() {
			@Override
			public void onItemClick(int position, String groupId) {
				currentGroupId = groupId;
				initData(groupId);
			}
		});
	}
	
	/**
	 * All ten keys are read before any setter runs, so one missing or mistyped key leaves the bean
	 * as newly constructed.
	 */
	public GroupBean parseBean(String data){
		GroupBean bean = new GroupBean();
		try {
			JSONObject resultObj = new JSONObject(data);
			String parentId = resultObj.getString("parentId");
			String groupId = resultObj.getString("groupId");
			String userId = resultObj.getString("userId");
			String eid = resultObj.getString("eid");
			String groupName = resultObj.getString("groupName");
			int personCount = resultObj.getInt("personCount");
			int level = resultObj.getInt("level");
			int childCount = resultObj.getInt("childCount");
			JSONArray departments = resultObj.getJSONArray("departments");
			JSONArray persons = resultObj.getJSONArray("persons");
			bean.setParentId(parentId);
			bean.setGroupId(groupId);
			bean.setUserId(userId);
			bean.setEid(eid);
			bean.setGroupName(groupName);
			bean.setPersonCount(personCount);
			bean.setLevel(level);
			bean.setChildCount(childCount);
			bean.setDepartments(departments);
			bean.setPersons(persons);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
}
