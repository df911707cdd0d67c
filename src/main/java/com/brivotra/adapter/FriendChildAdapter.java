/*
 * Shows one row per FriendTeamType entry, with the group name and person count read from each
 * entry's JSON object. Tapping a row reads groupId at that moment and passes it, with the row
 * position, to the OnViewItemClickListener if one is set. updateData swaps the list and triggers a
 * redraw; a null list shows no rows.
 */
package com.brivotra.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenix.client.R;
import com.brivotra.FriendTeamType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendChildAdapter extends BaseAdapter {
	Activity mContext;
	List<FriendTeamType> friendTeamTypes;
	public FriendChildAdapter(Activity mContext,List<FriendTeamType> friendTeamTypes){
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		FriendTeamType teamBean=friendTeamTypes.get(position);
		final JSONObject obj = teamBean.getObj();
		
		// A new row view is inflated on every call; convertView is ignored.
		View view= View.inflate(mContext, R.layout.friend_team_list_item, null);
		
		TextView org_person_count=(TextView)view.findViewById(R.id.org_person_count);
		TextView org_code_text=(TextView)view.findViewById(R.id.org_code_text);
		TextView org_name=(TextView)view.findViewById(R.id.org_name);
		String groupName=parseString(obj, "groupName");
		String personCount=parseString(obj, "personCount");		

		org_person_count.setText(personCount);
		org_name.setText(groupName);

		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// groupId is read from the captured object when the row is tapped, not when the
				// row is built.
				String groupId=parseString(obj, "groupId");
				if(onViewItemClickListener!=null){
					onViewItemClickListener.onItemClick(position, groupId);
				}
			}
		});

		return view;
	}
	
	private String parseString(JSONObject object,String key){
		String value="";
		try {
			// An absent key makes getString throw JSONException, which is caught, so the empty
			// default is returned instead.
			value=(object.getString(key)==null?"":object.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
		
	}
	
	public interface OnViewItemClickListener {
		public void onItemClick(int position,String groupId);
	}
	
	OnViewItemClickListener onViewItemClickListener;
	
	public void setOnViewItemClickListener(
			OnViewItemClickListener onViewItemClickListener) {
		this.onViewItemClickListener = onViewItemClickListener;
	}
}
