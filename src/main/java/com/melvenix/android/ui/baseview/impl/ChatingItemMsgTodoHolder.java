/*
 * Holds the controls of a work notice row, each looked up once in the constructor from the given
 * row view.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 工作通知条目(布局 chatting_item_msg_todo)的控件
 */
public class ChatingItemMsgTodoHolder {

	public TextView tvMsgDate;
	public TextView tvTitle;
	public TextView tvTime;
	public TextView tvContent;
	public TextView todo_status_text;
	public ImageView avatar;
	public View itemDetail;
	public View mUnreadPoint;
	public View groupchat_layout;
	public View group_chat_agree;
	public View group_chat_disagree;

	/**
	 * The view must come from a layout that has these ids; findViewById returns null for a missing
	 * id, and that field then stays null.
	 */
	public ChatingItemMsgTodoHolder(View convertView) {
		tvMsgDate = (TextView) convertView.findViewById(R.id.tvMsgDate);
		tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		todo_status_text = (TextView) convertView.findViewById(R.id.todo_status_text);
		avatar = (ImageView) convertView.findViewById(R.id.avatar);
		itemDetail = convertView.findViewById(R.id.itemDetail);
		mUnreadPoint = convertView.findViewById(R.id.mUnreadPoint);
		groupchat_layout = convertView.findViewById(R.id.groupchat_layout);
		group_chat_agree = convertView.findViewById(R.id.group_chat_agree);
		group_chat_disagree = convertView.findViewById(R.id.group_chat_disagree);
	}
}
