/*
 * Shows a mixed list of FriendTeamType entries, each drawn as a group row (name only) or a member
 * row (name, job title and avatar), chosen by isGroup. Every row keeps its entry as the view tag,
 * opens a screen on tap and passes long presses to the optional OnViewItemLongClickListener. A
 * group tap starts FriendTeamActivity with groupId and groupName extras; a member tap turns the
 * entry's JSON into a PersonDetail and opens the person info screen. updateData replaces the list
 * and redraws; a null list gives no rows.
 */
package com.brivotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.brivotra.FriendTeamActivity;
import com.brivotra.FriendTeamType;
import com.brivotra.FriendUtils;

import java.util.List;

import org.json.JSONObject;

public class FriendTeamAdapter extends BaseAdapter {
	Activity mContext;
	List<FriendTeamType> friendTeamTypes;
	
	public FriendTeamAdapter(Activity mContext,List<FriendTeamType> friendTeamTypes){
		this.mContext=mContext;
		this.friendTeamTypes=friendTeamTypes;
	}
	
	public void updateData(List<FriendTeamType> friendTeamTypes){
		this.friendTeamTypes=friendTeamTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendTeamTypes==null?0:friendTeamTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface OnViewItemLongClickListener {
		public void onItemLongClick(int position,FriendTeamType teamBean);
	}
	
	OnViewItemLongClickListener onViewItemLongClickListener;
	
	public void setOnViewItemLongClickListener(
			OnViewItemLongClickListener onViewItemLongClickListener) {
		this.onViewItemLongClickListener = onViewItemLongClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// teamBean and position are final so the long-press listener built below can capture them.
		final FriendTeamType teamBean=friendTeamTypes.get(position);
		JSONObject obj = teamBean.getObj();
		
		View view=null;
		
		if(teamBean.isGroup()){
			view=View.inflate(mContext, R.layout.friend_team_list_item, null);
			TextView org_person_count=(TextView)view.findViewById(R.id.org_person_count);
			TextView org_code_text=(TextView)view.findViewById(R.id.org_code_text);
			TextView org_name=(TextView)view.findViewById(R.id.org_name);
			String groupName=FriendUtils.parseString(obj, "groupName");
			
			// Group rows use the group item layout but hide its person count.
			org_person_count.setVisibility(View.GONE);
			org_name.setText(groupName);			
		}else{
			view=View.inflate(mContext, R.layout.common_member_item, null);
			ImageView common_member_item_iv_avatar=(ImageView) view.findViewById(R.id.common_member_item_iv_avatar);
			TextView text_title=(TextView) view.findViewById(R.id.common_member_item_tv_name);
			TextView text_descrp=(TextView) view.findViewById(R.id.common_member_item_tv_department);
			String name=FriendUtils.parseString(obj, "name");
			String jobTitle=FriendUtils.parseString(obj, "jobTitle");
			String photoUrl=FriendUtils.parseString(obj, "photoUrl");

			text_title.setText(name);
			text_descrp.setText(jobTitle);

			// The avatar URL is requested at size 180 before loading, with the default user
			// picture resource passed along.
			String url = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
			ImageLoaderUtils.displayImage(mContext, url,
					common_member_item_iv_avatar,
					R.drawable.common_img_userpic_normal);


		}

		view.setTag(teamBean);

		view.setOnClickListener(new OnViewClickListener(teamBean));
		
		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(onViewItemLongClickListener!=null){
					onViewItemLongClickListener.onItemLongClick(position, teamBean);
				}
				// Returning true consumes the long press, so no tap is delivered after it.
				return true;
			}
		});

		return view;
	}
	
	/**
	 * Holds the entry it was built for, so each row's tap acts on its own entry.
	 */
	private class OnViewClickListener implements android.view.View.OnClickListener{

		FriendTeamType teamBean;
		
		public OnViewClickListener(FriendTeamType teamBean){
			this.teamBean=teamBean;
		}
		
		@Override
		public void onClick(View v) {
			// The branch is chosen from the entry at tap time, matching the layout choice in
			// getView.
			if(teamBean.isGroup()){
				Intent intent = new Intent(mContext,FriendTeamActivity.class);
				Bundle bd=new Bundle();
				JSONObject obj = teamBean.getObj();
				String groupId=FriendUtils.parseString(obj, "groupId");
				String groupName=FriendUtils.parseString(obj, "groupName");
				bd.putString("groupId", groupId);
				bd.putString("groupName", groupName);
				intent.putExtras(bd);
				mContext.startActivity(intent);
			}else{
				JSONObject obj = teamBean.getObj();
				PersonDetail person = FriendUtils.parsePerson(obj);				
				ActivityIntentTools.gotoPersonInfoActivity(mContext, person);
			}
		}
		
	}

}
