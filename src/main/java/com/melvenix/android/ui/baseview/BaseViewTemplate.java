package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * 列表条目视图模板: T 为条目数据, H 为缓存在 convertView 的 tag 中的 ViewHolder
 */
public abstract class BaseViewTemplate<T, H> {

	protected H mHolder;

	/**
	 * 复用 convertView 上已有的 holder, 没有时新建并放进 tag
	 */
	@SuppressWarnings("unchecked")
	public void initViewHolder(View convertView) {
		Object tag = convertView.getTag();
		if (tag == null) {
			tag = returnNewViewHolder(convertView);
			convertView.setTag(tag);
		}
		mHolder = (H) tag;
	}

	public abstract H returnNewViewHolder(View convertView);

	public abstract void bindView(T data);
}
