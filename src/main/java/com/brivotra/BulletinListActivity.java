/*
 * Shows a group's bulletins as a paged list, taking the group id from the intent extras. onCreate
 * and pull-to-refresh request page 1 and replace the rows. The adapter's load-more callback moves
 * to the next page and appends the rows it gets back. initData sends each request, and its
 * callback parses data.hasNext and data.list into the adapter. The fields isLoading, page, hasNext
 * and isLoadmore are shared by these paths and decide whether a request may start and how its
 * reply is applied.
 */
package com.brivotra;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.brivotra.adapter.BulletinAdapter;
import com.brivotra.request.BulletinRequest;
import com.brivotra.request.BulletinResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListActivity extends SwipeBackActivity {

	PullToRefreshLayout refreshLayout;
	ListView groupListview;
	/**
	 * Stays empty when the intent has no extras; if extras exist without a "groupId" key,
	 * Bundle.getString yields null.
	 */
	String groupId = "";
	BulletinAdapter adapter;
	/**
	 * Set true when initData starts and false when its callback runs, so refresh and load-more
	 * never start a second request.
	 */
	volatile boolean isLoading=false;
	/**
	 * 1-based page sent with each request.
	 */
	volatile int page=1;
	/**
	 * Copied from the last parsed data.hasNext: 1 gives true, any other int gives false. Load-more
	 * only fires while it is true.
	 */
	boolean hasNext = false;
	/**
	 * Chooses append or replace in the callback, and whether a failure rolls page back.
	 */
	volatile boolean isLoadmore=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin_list_activity);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.friend_refresh_layout); 
		groupListview = (ListView) findViewById(R.id.group_list);
		Bundle bd = getIntent().getExtras();
		if(bd!=null){
			groupId = bd.getString("groupId");
		}
		Log.e("groupId", groupId);
		getTitleBar().setTopTitle("群公告");
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 and replaces rows instead of appending them.
				// While a request is in flight it is skipped; that request's callback ends the spinner.
				if(isLoading){
					return;
				}
				page=1;
				isLoadmore=false;
				initData();
			}
		});
		// First load uses the field defaults: page 1, replace mode.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initTitleBar() {
		 super.initTitleBar();
		 mTitleBar=getTitleBar();
		 mTitleBar.setRightBtnStatus(View.GONE);
		 mTitleBar.setPopUpBtnStatus(View.GONE);
	}
	
	/**
	 * Callers set page and isLoadmore before calling; the reply is handled later in the callback.
	 */
	public void initData(){
		isLoading=true;
		BulletinRequest request = new BulletinRequest();
		request.setGroupId(groupId);
		request.setPage(page);
		NetInterface.doHttpRemote(this, request, new BulletinResponse(), new AsynCallback<Response>(){
			@Override
			public void callback(Response r) {
				// Reset before any parsing, so an empty, malformed or failed reply still lets the
				// next refresh or load-more start.
				isLoading=false;
				refreshLayout.setRefreshComplete();
				if(r.isSuccess()){
					JSONObject json = r.getJson();
					Log.e("json:", String.valueOf(json));
					if(json!=null){
						try {
							// optJSONObject gives null when "data" is absent or not an object, and
							// the list is left unchanged.
							JSONObject jsonObject = json.optJSONObject("data");
							if(jsonObject == null){
								ToastUtils.showMessage(BulletinListActivity.this, "数据为空!");
							}else{
								// A missing "hasNext" throws here, the catch shows a toast, and
								// the rows stay as they were.
								int hasnextIntFlag = jsonObject.getInt("hasNext");
								if(hasnextIntFlag==1){
									hasNext=true;
								}else{
									hasNext=false;
								}
								// Without "list", hasNext is still updated but the rows are
								// untouched.
								if(jsonObject.has("list")){
									JSONArray jsonArray = jsonObject.getJSONArray("list");
									if(isLoadmore){
										adapterLoadmoreRefrash(jsonArray,hasNext);
									}else{
										adapterDataRefrash(jsonArray,hasNext);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showMessage(BulletinListActivity.this, "获取消息失败");
						}
					}
				}else{
					String errorString = r.getError();
					if (errorString == null || errorString.equals("")) {
						errorString = "获取消息失败";
					}
					// Undoes the page++ made by load-more, so the next load-more asks for the same
					// page again. A failed refresh made none.
					if(isLoadmore){
						page--;
					}
					ToastUtils.showMessage(BulletinListActivity.this,
							errorString);
				}
			}
		});
	}
	/**
	 * The adapter, and with it the load-more listener, is created once, on the first successful
	 * reply; later refreshes only swap its rows.
	 */
	private void adapterDataRefrash(JSONArray jsonArray, boolean flag) {
		if(adapter == null){
			adapter = new BulletinAdapter(this, jsonArray);
			adapter.setHasNext(flag);
			groupListview.setAdapter(adapter);
			adapter.setOnLoadmoreClick(new BulletinAdapter.OnLoadmoreClick(){

				@Override
				public void loadmore() {
					// Example: page 1 came back with hasNext 1, so a tap sets page to 2 and append
					// mode. Taps during a request or after hasNext 0 do nothing.
					if(!isLoading && hasNext){
						page++;
						isLoadmore=true;
						initData();
					}
				}
				
			});
		}else{
			adapter.updateData(jsonArray, flag);
		}
	}
	
	/**
	 * Reached only in append mode, which is set only from the adapter's listener, so the adapter
	 * already exists here.
	 */
	private void adapterLoadmoreRefrash(JSONArray jsonArray, boolean hasNext) {
		if(jsonArray==null||jsonArray.length()==0){
			// An empty page leaves the adapter untouched, including its own hasNext flag.
			ToastUtils.showMessage(this, "没有更多了");
		}else{
			JSONArray oldAry = adapter.getDataArrary();
			for(int i=0;i<jsonArray.length();i++){
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Rows are appended to the adapter's current array; any entry that is not an
					// object is skipped and the rest still go in.
					oldAry.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.updateData(oldAry, hasNext);
		}
	}
}
