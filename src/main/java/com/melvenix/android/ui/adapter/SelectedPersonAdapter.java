/*
 * Feeds a grid of the chosen people, each cell showing avatar and name, from a list the caller
 * owns and refreshes. Each getView call rebinds a recycled cell completely.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 已选人员的横向头像栏(GridView): 头像和姓名
 */
public class SelectedPersonAdapter extends BaseAdapter {

	private Activity mContext;
	private List<PersonDetail> mDatas;

	public SelectedPersonAdapter(Activity context, List<PersonDetail> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
			convertView = View.inflate(mContext, R.layout.selected_person_item, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.selected_person_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.selected_person_name);
		PersonDetail person = mDatas.get(position);
		name.setText(person.name);
		// Uses the same resized photo request and default picture as the person choose rows, so
		// both lists show matching avatars.
		ImageLoaderUtils.displayImage(mContext, ImageLoaderUtils.getResizeUrl(person.photoUrl, 180),
				photo, R.drawable.common_img_userpic_normal, false, 90);
		return convertView;
	}
}
