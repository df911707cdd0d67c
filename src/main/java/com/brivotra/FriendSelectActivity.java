/*
 * Multi-select person picker that walks a group tree. Each screen lists a group's persons, which
 * can be ticked, followed by its subgroups. Tapping a subgroup opens another instance of this
 * activity for that group and passes the current selection along. The nested screen hands the
 * selection back through onActivityResult, where it replaces the parent's list. The top-level
 * screen (no group id) returns the selection only through "完成", while nested screens return it on
 * any exit. Selected people are matched by PersonDetail.id throughout.
 */
package com.brivotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSelectActivity extends SwipeBackActivity {
	
	/**
	 * Request code for nested screens; onActivityResult only reacts to this code.
	 */
	public final static int REQUEST_PERSONSELECT=257; 
	
	PullToRefreshLayout refreshLayout;
	ListView groupListview;
	FriendSelectAdapter adapter;
	GroupBean groupBean;
	
	/**当前群组Id**/
	private String currentGroupId = "";
	/**
	 * Replaced by the "friendGroupName" extra whenever extras exist, which gives null if that key
	 * is absent.
	 */
	private String currentgroupName = "选择好友";
	private String userId = "";
	List<FriendTeamType> friendTeams = new ArrayList<FriendTeamType>();
	/**
	 * The selection shared by row clicks, nested results and the returned intent; onCreate
	 * replaces it with the list from the intent.
	 */
	volatile List<PersonDetail> mSelectedPersons=new ArrayList<PersonDetail>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendteam);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.friend_refresh_layout); 
		groupListview = (ListView) findViewById(R.id.group_list);
		Bundle bd = getIntent().getExtras();
		if(bd!=null){
			// A missing id becomes "" so initData and the isEmpty checks treat the screen as
			// top-level.
			currentGroupId = bd.getString("friendGroupId")==null?"":bd.getString("friendGroupId");
			currentgroupName = bd.getString("friendGroupName");
		}
		mSelectedPersons = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
		// No "intent_selected_person" extra means starting with an empty selection.
		if(mSelectedPersons == null){
			mSelectedPersons=new ArrayList<PersonDetail>();
		}
		initData(currentGroupId);
		getTitleBar().setTopTitle(currentgroupName);
		// Nested screen: the right button is emptied and disabled, so leaving goes through
		// finish(), which returns the selection.
		if(!TextUtils.isEmpty(currentGroupId)){
			getTitleBar().setLeftBtnText("返回");
			getTitleBar().setRightBtnText("");
			getTitleBar().setRightBtnEnable(false);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// Labels and actions for the top-level screen.
		getTitleBar().setTopTitle("选择好友");
		getTitleBar().setRightBtnStatus(View.VISIBLE);
		getTitleBar().setLeftBtnText("取消");
		getTitleBar().setRightBtnText("完成");
		getTitleBar().setTopLeftClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setTopRightClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// super.finish() is called directly to bypass this class's finish(), which on the
				// top-level screen would clear the selection and cancel.
				sendSelectResult();
				FriendSelectActivity.super.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back uses the overridden finish(), so the same result rule applies as for the left
		// button.
		finish();
	}
	
	@Override
	public void finish() {
		// On the top-level screen (no group id given), leaving discards the selection and cancels;
		// only "完成" returns it. On a nested screen every exit returns the selection as RESULT_OK.
		if(TextUtils.isEmpty(getIntent().getStringExtra("friendGroupId"))){
			mSelectedPersons.clear();
			setResult(Activity.RESULT_CANCELED);
		}else{
			sendSelectResult();
		}
		super.finish();
	}
	
	/**
	 * groupId is final so the callback can check the id this load started with.
	 */
	private void initData(final String groupId){
		FriendUtils utils = new FriendUtils();
		utils.loadGroupList(this, groupId, new FriendUtils.LoadCallBack(){

			@Override
			public void start() {
				LoadingDialog.getInstance().showLoading(FriendSelectActivity.this, "正在请求，请稍后...", true, true);
			}

			@Override
			public void success(String result) {
				LoadingDialog.getInstance().dismissLoading();
				GroupBean bean = parseBean(result);
				// groupId is the id this load started with. Only an empty one lets the response
				// fill currentGroupId.
				if(TextUtils.isEmpty(groupId)){
					currentGroupId = bean.getGroupId();
				}
				parseData(bean);
				Log.e("data:", result);
			}

			@Override
			public void failed(String errorMsg) {
				LoadingDialog.getInstance().dismissLoading();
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
	
	/**
	 * The caller reads the selection under "intent_selected_from", and "ComeFrom" names this
	 * activity as the source.
	 */
	private void sendSelectResult(){
		Intent result = new Intent();
		result.putExtra("ComeFrom", FriendSelectActivity.class.getName());
		result.putExtra("intent_selected_from", (Serializable)mSelectedPersons);
		setResult(Activity.RESULT_OK,result);
	}
	
	/**
	 * Persons are added before departments, so people are listed above subgroups; the flag passed
	 * with each entry tells getView which row type to build. Entries that are not objects are
	 * skipped.
	 */
	private void parseData(GroupBean bean){
		groupBean = bean;
		friendTeams.clear();
		if(bean.getPersons()!=null){
			for(int i=0;i<bean.getPersons().length();i++){
				JSONObject object;
				try {
					object = bean.getPersons().getJSONObject(i);
					FriendTeamType type = new FriendTeamType(false,object);
					friendTeams.add(type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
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
			adapter = new FriendSelectAdapter(this, friendTeams);
			groupListview.setAdapter(adapter);
		}else{
			// Gets the same list object, just cleared and refilled, and notifyDataSetChanged
			// redraws the rows.
			adapter.setDataList(friendTeams);
		}
	}
	
	public interface OnViewItemClickListener {
		void onItemClick(int position, String groupId);
	}
	
	private class FriendSelectAdapter extends BaseAdapter{
		Activity mContext;
		List<FriendTeamType> friendTeams;
		public FriendSelectAdapter(Activity context,List<FriendTeamType> friendTeams){
			mContext = context;
			this.friendTeams = friendTeams;
		}
		public void setDataList(List<FriendTeamType> list) {
			friendTeams = list;
            notifyDataSetChanged();
        }
		@Override
		public int getCount() {
			// A null list shows no rows.
			return friendTeams==null?0:friendTeams.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FriendTeamType item = friendTeams.get(position);
			View view;
			if(item.isGroup()){
				final JSONObject obj = item.getObj();
				view = View.inflate(mContext, R.layout.friend_team_list_item, null);
				TextView org_person_count = (TextView) view.findViewById(R.id.org_person_count);
				TextView org_code_text = (TextView) view.findViewById(R.id.org_code_text);
				TextView org_name = (TextView) view.findViewById(R.id.org_name);
				String groupName = FriendUtils.parseString(obj, "groupName");
				String personCount = FriendUtils.parseString(obj, "personCount");
				org_person_count.setText(personCount);
				org_name.setText(groupName);
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens this activity for the subgroup with its id, name and the current
						// selection. Its result arrives in onActivityResult under
						// REQUEST_PERSONSELECT.
						Intent intent = new Intent(mContext,FriendSelectActivity.class);
						Bundle bd = new Bundle();
						String groupId = FriendUtils.parseString(obj, "groupId");
						String groupName = FriendUtils.parseString(obj, "groupName");
						bd.putString("friendGroupId", groupId);
						bd.putString("friendGroupName", groupName);
						intent.putExtras(bd);
						intent.putExtra("intent_selected_person",(Serializable)mSelectedPersons);
						mContext.startActivityForResult(intent, REQUEST_PERSONSELECT);
					}
				});
			}else{
				view = View.inflate(mContext, R.layout.common_member_item, null);
				render(item,view,position);
			}
			return view;
		}
	    
	    /**
	     * Fills a person row and wires the tick toggle to mSelectedPersons.
	     */
	    protected void render(FriendTeamType item,View convertView,int position) {
	    	final JSONObject obj = item.getObj();
			ImageView photo = (ImageView) convertView.findViewById(R.id.common_member_item_iv_avatar);
            TextView person_name = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
            TextView person_department = (TextView) convertView.findViewById(R.id.common_member_item_tv_department);
            final ImageView righticon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_righticon);
            final ImageView lefticon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_lefticon);
            String name = FriendUtils.parseString(obj, "name");
            String jobTitle = FriendUtils.parseString(obj, "jobTitle");
            String photoUrl = FriendUtils.parseString(obj, "photoUrl");
            person_name.setText(name);
            person_department.setText(jobTitle);
            String url = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
            ImageLoaderUtils.displayImage(mContext, url, photo, R.drawable.common_img_userpic_normal,
    				false, 90);
            righticon.setVisibility(View.GONE);
            lefticon.setVisibility(View.VISIBLE);
            photo.setVisibility(View.VISIBLE);
            String id = FriendUtils.parseString(obj, "id");
            // Prefers the cached PersonDetail for this id; otherwise one is built from the row
            // JSON, so the selection always holds a PersonDetail.
            PersonDetail personDetail = Cache.getPersonDetail(id);
            if(personDetail == null){
            	personDetail=parsePerson(obj);
            }
            // The tick shows membership by id. Example: if the selection holds a person with id
            // "a", the row with id "a" shows the ticked icon.
            boolean flag = false;
            for(PersonDetail detail : mSelectedPersons){
            	if(detail.id.equals(personDetail.id)){
            		flag=true;
            		break;
            	}
            }
            if(flag){
            	lefticon.setImageResource(R.drawable.file_img_tick_down);
            }else{
            	lefticon.setImageResource(R.drawable.file_img_tick_normal);
            }
            
            final PersonDetail mPersonDetail = personDetail;
            convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A tap removes the first entry with the same id or, if none, adds this
					// person. The break right after remove keeps the loop from advancing over the
					// changed list.
					boolean flag = false;
					for(PersonDetail detail : mSelectedPersons){
		            	if(detail.id.equals(mPersonDetail.id)){
		            		flag=true;
		            		mSelectedPersons.remove(detail);
		            		lefticon.setImageResource(R.drawable.file_img_tick_normal);
		            		break;
		            	}
		            }
					if(!flag){
						mSelectedPersons.add(mPersonDetail);
						lefticon.setImageResource(R.drawable.file_img_tick_down);
	            	}
				}
            	
            });
		}

		/**
		 * hasOpened is always 0, and isPartTimeJob is set only when "isPartJob" reads as "1".
		 * optString gives "" for missing keys, so a missing id becomes "".
		 */
		public PersonDetail parsePerson(JSONObject obj){
			PersonDetail person = new PersonDetail();
			person.id =obj.optString("id");
	        person.hasOpened = 0;
	    	person.status = obj.optInt("status");
	        person.photoId = obj.optString("photoId");
	        person.name = obj.optString("name");
	        person.photoUrl = obj.optString("photoUrl");
	        person.jobTitle = obj.optString("jobTitle");
	        if(obj.optString("isPartJob").equals("1")) {
	    		person.isPartTimeJob = true;
	    	}
			return person;
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_PERSONSELECT){
			if(resultCode==RESULT_OK){
				List<PersonDetail> itemsDetails = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
				// The same list object is cleared and refilled, because the adapter reads it
				// through the field; notifyDataSetChanged redraws the ticks.
				mSelectedPersons.clear();
				mSelectedPersons.addAll(itemsDetails);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
