/*
 * Binds people to member rows showing avatar, name and job title, plus a left check icon that
 * shows whether each person is in the selected list. When a group id is given, the constructor
 * loads that group from the cache, and managers of that group get a suffix after their name. The
 * source and selected lists are held by reference, so the caller changes them and then calls
 * notifyDataSetChanged; setIsHideLeftBtn refreshes by itself.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 人员选择列表: 头像、姓名、职位, 左侧勾选框表示是否已选
 */
public class PersonChooseAdapter extends BaseAdapter {

	private Activity mContext;
	private List<PersonDetail> mDatas;
	private List<PersonDetail> mSelected;
	private Group mGroup;// 用于标出群管理员, 可为空
	private boolean isHideLeftBtn = false;
	private boolean isDividerListView = false;

	public PersonChooseAdapter(Activity context, List<PersonDetail> source,
			List<PersonDetail> selected, String groupId) {
		mContext = context;
		mDatas = source;
		mSelected = selected;
		if (!TextUtils.isEmpty(groupId)) {
			mGroup = Cache.loadGroup(groupId);
		}
	}

	/** 换成另一份数据(如搜索结果) */
	public void setOriginalDatas(List<PersonDetail> datas) {
		mDatas = datas;
	}

	/** 列表是否不画分隔线(由列表自己设置, 这里只记下) */
	public void setIsDividerListView(boolean isDivider) {
		isDividerListView = isDivider;
	}

	public void setIsHideLeftBtn(boolean hide) {
		isHideLeftBtn = hide;
		// Refreshes at once because the flag changes the left icon of every visible row.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.common_member_item, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.common_member_item_iv_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
		TextView job = (TextView) convertView.findViewById(R.id.common_member_item_tv_department);
		ImageView leftIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_lefticon);
		ImageView rightIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_righticon);

		PersonDetail person = mDatas.get(position);
		// When no group id was given or the cache gave no group, nobody is marked as a manager.
		if (mGroup != null && mGroup.isManager(person.id)) {
			name.setText(person.name + "(管理员)");
		} else {
			name.setText(person.name);
		}
		job.setText(person.jobTitle == null ? "" : person.jobTitle);
		// Requests a resized photo URL and falls back to the default user picture.
		ImageLoaderUtils.displayImage(mContext, ImageLoaderUtils.getResizeUrl(person.photoUrl, 180),
				photo, R.drawable.common_img_userpic_normal, false, 90);
		// The right icon is hidden on every bind, including recycled rows.
		rightIcon.setVisibility(View.GONE);

		if (isHideLeftBtn) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setImageResource(isSelected(person.id) ? R.drawable.common_select_check
					: R.drawable.common_select_uncheck);
		}
		return convertView;
	}

	/**
	 * Matches by id, not by object identity, so a different instance of the same person still
	 * counts as selected; it scans the selected list once for each row bound.
	 */
	private boolean isSelected(String id) {
		// A null list or a null id means not selected, which also keeps equals from being called
		// on null.
		if (mSelected == null || id == null) {
			return false;
		}
		for (PersonDetail p : mSelected) {
			if (id.equals(p.id)) {
				return true;
			}
		}
		return false;
	}
}
