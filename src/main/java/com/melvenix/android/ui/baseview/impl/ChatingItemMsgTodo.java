package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseViewTemplate;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.brivotra.request.AddGroupUserRequest;
import com.brivotra.request.AddGroupUserResponse;
import com.brivotra.request.DisAgreeAddGroupUserRequest;
import com.brivotra.request.SettingGroupManagerResponse;

/**
 * 基本群聊所处理的工作通知
 * 
 * 
 */
public class ChatingItemMsgTodo extends BaseViewTemplate<RecMessageItem, ChatingItemMsgTodoHolder> {

	/**
	 * Created on the first getInstance call and reused for every row after that.
	 */
	private static ChatingItemMsgTodo instance = null;

	public static ChatingItemMsgTodo getInstance(View convertView) {
		if (instance == null) {
			instance = new ChatingItemMsgTodo();
		}
		instance.initViewHolder(convertView);
		return instance;
	}

	@Override
	public ChatingItemMsgTodoHolder returnNewViewHolder(View convertView) {
		return new ChatingItemMsgTodoHolder(convertView);
	}

	public void setMyTime(RecMessageItem curItem, RecMessageItem preItem) {
		// The date header is shown for the first item or when the day differs from the previous
		// item; a second message on the same day gets an empty header.
		if (preItem == null) {
			mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
		} else if (!DateUtils.isSameDay(preItem.sendTime, curItem.sendTime)) {
			mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
		} else {
			mHolder.tvMsgDate.setText("");
		}
		// Hidden here; bindView makes it visible again only when the item has attachments.
		mHolder.itemDetail.setVisibility(View.GONE);
	}

	public String getStringById(Context context, int id) {
		return context.getResources().getString(id);
	}

	private onTodoLongClickListener mListener = null;

	public interface onTodoLongClickListener {
		public boolean onLongClick(RecMessageItem data);
	}

	@Override
	public void bindView(final RecMessageItem data) {
		// Without attachments it returns early, leaving the detail area hidden and earlier
		// listeners in place.
		if (data.param == null || data.param.isEmpty()) {
			return;
		}

		mHolder.itemDetail.setVisibility(View.VISIBLE);
		
		// Only the first attachment is shown, even when param holds several.
		final MessageAttach attach = data.param.get(0);
		
		ImageLoaderUtils.displayImage(mHolder.avatar.getContext(), attach.picUrl, mHolder.avatar,
				R.drawable.small_image_icon_r, false, 90);

		mHolder.tvTitle.setText(attach.title);
		String dateText = DateUtils.getFormatMyChDayStr(attach.dateTime);
		// An empty formatted date becomes the unknown string in angle brackets; a date equal to
		// the today string is replaced by the hour and minute.
		if (TextUtils.isEmpty(dateText)) {
			dateText = "<" + getStringById(mHolder.itemDetail.getContext(), R.string.unknown) + ">";
		} else {
			if (dateText.equals(getStringById(mHolder.itemDetail.getContext(), R.string.today))) {
				dateText = DateUtils.getFormatHmStr(attach.dateTime);
			}
		}
		mHolder.tvTime.setText(dateText);

		// Matches a bracketed prefix followed by a newline, such as "[Meeting]\n", which is drawn
		// in the highlight color.
		String rex = "\\[(.*?)\\]\\n";

		SpannableString spannableString = VerifyTools.getHighLightText(attach.name, rex, mHolder.tvContent.getContext().getResources()
		        .getColor(R.color.high_text_color), true);
		mHolder.tvContent.setText(spannableString);
		
		mHolder.mUnreadPoint.setVisibility(View.GONE);
        // readStatus 0 means unread; any other value keeps the dot hidden.
        if(data.mTodoStatusItem.readStatus == 0){
            mHolder.mUnreadPoint.setVisibility(View.VISIBLE);
        }

		if (!TextUtils.isEmpty(data.mTodoStatusItem.todoStatus)) {
			String DONE = "done";
			String UNDO = "undo";
			String CANCEL = "cancel";
			String DELETE = "delete";
			if (DONE.equals(data.mTodoStatusItem.todoStatus)) {
				mHolder.todo_status_text.setText(R.string.has_handle);
				mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
			} else if (UNDO.equals(data.mTodoStatusItem.todoStatus)) {
				mHolder.todo_status_text.setText(R.string.waite_handle);
				mHolder.todo_status_text.setTextColor(Color.parseColor("#F35959"));
			} else if (CANCEL.equals(data.mTodoStatusItem.todoStatus)) {
				mHolder.todo_status_text.setText(R.string.cancel_msg);
				mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
			} else if (DELETE.equals(data.mTodoStatusItem.todoStatus)) {
				mHolder.todo_status_text.setText(R.string.delete_msg);
				mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
			} else {
				// An unknown status is shown as raw text with no color set, so it keeps the color
				// it had from the last bind.
				mHolder.todo_status_text.setText(data.mTodoStatusItem.todoStatus);
			}
		} else {
			mHolder.todo_status_text.setText("");
		}

		final String url = attach.value;
		// Invite rows are found by a substring in the URL; the branches below replace the status
		// label set above.
		if (url != null && url.contains("acceptInviteAddGroupUser")) {

			mHolder.groupchat_layout.setVisibility(View.VISIBLE);

			if (data.mTodoStatusItem.todoStatus != null && "done".equals(data.mTodoStatusItem.todoStatus)) {
				mHolder.mUnreadPoint.setVisibility(View.GONE);
				mHolder.todo_status_text.setText("已同意");
				mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
				mHolder.group_chat_agree.setOnClickListener(null);
				mHolder.group_chat_disagree.setOnClickListener(null);
				mHolder.group_chat_agree.setVisibility(View.GONE);
				mHolder.group_chat_disagree.setVisibility(View.GONE);

				mHolder.group_chat_agree.setOnClickListener(null);

			} else if ((StringUtils.isBlank(data.mTodoStatusItem.todoStatus) && data.mTodoStatusItem.readStatus == 0)
					|| (data.mTodoStatusItem.todoStatus != null && "undo".equals(data.mTodoStatusItem.todoStatus))) {
				// A blank status on an unread item counts as pending, just like "undo", so both
				// cases show the buttons and wire them to the requests.
				mHolder.mUnreadPoint.setVisibility(View.VISIBLE);
				mHolder.todo_status_text.setText("待处理");
				mHolder.todo_status_text.setTextColor(Color.parseColor("#e50000"));
				mHolder.group_chat_agree.setVisibility(View.VISIBLE);
				mHolder.group_chat_disagree.setVisibility(View.VISIBLE);
				mHolder.group_chat_agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						agreeAddGroupUser(url, data);
					}
				});
				mHolder.group_chat_disagree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						disAgreeAddGroupUser(data);
					}
				});
			} else if (data.mTodoStatusItem.todoStatus != null && "refuse".equals(data.mTodoStatusItem.todoStatus)) {
				// A row refused earlier shows the refused label and has no active buttons.
				mHolder.mUnreadPoint.setVisibility(View.GONE);
				mHolder.todo_status_text.setText("已拒绝");
				mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
				mHolder.group_chat_agree.setOnClickListener(null);
				mHolder.group_chat_disagree.setOnClickListener(null);
				mHolder.group_chat_agree.setVisibility(View.GONE);
				mHolder.group_chat_disagree.setVisibility(View.GONE);
			} else {
				mHolder.group_chat_agree.setOnClickListener(null);
				mHolder.group_chat_disagree.setOnClickListener(null);
				mHolder.group_chat_agree.setVisibility(View.GONE);
				mHolder.group_chat_disagree.setVisibility(View.GONE);
			}
			
			// Invite rows clear the row-level listeners, so a recycled row does not keep the
			// open-attachment handlers.
			mHolder.itemDetail.setOnClickListener(null);
			mHolder.itemDetail.setOnLongClickListener(null);

		} else {
			mHolder.groupchat_layout.setVisibility(View.GONE);

			// 主要处理群聊中，点击跳转到日历应用的情况
			mHolder.itemDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 有URL跳URL，没有URL跳日历
					String url = attach.value;
					// An empty value opens with a fixed app id and name and passes true as the
					// third flag; otherwise the attachment's own appid and name are used with
					// null. Both paths mark the item read and done.
					if (TextUtils.isEmpty(url)) {
						SchemeUtil.gotoLightAppOrScheme(mHolder.itemDetail.getContext(), attach.value, "10214", "日历",
								attach.title, data);
						TodoMsgStatusUtil.setMsgReadAndDone(data, true, true);
					} else {
						SchemeUtil.gotoLightAppOrScheme(mHolder.itemDetail.getContext(), attach.value, attach.appid, attach.name,
								attach.title, data);
						TodoMsgStatusUtil.setMsgReadAndDone(data, true, null);
					}
				}
			});
			mHolder.itemDetail.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The long press is consumed only when a listener has been set; otherwise it
					// falls through to the view.
					if (mListener != null) {
						mListener.onLongClick(data);
						return true;
					}
					return false;
				}
			});

		}

	}

	public void setOnTodoLongClickListener(onTodoLongClickListener listener) {
		mListener = listener;
	}

	// 同意加入群聊
	private void agreeAddGroupUser(String url, final RecMessageItem data) {
		// The group id is the second piece after splitting on "=":
		// "...acceptInviteAddGroupUser?groupId=123" gives "123". An empty URL, a URL with no "=",
		// or a blank id returns without sending a request.
		if (url.equals("")) {
			return;
		}
		String[] urls = url.split("=");
		if (urls.length < 2) {
			return;
		}

		String groupId = urls[1];
		if (StringUtils.isBlank(groupId)) {
			return;
		}

		AddGroupUserRequest request = new AddGroupUserRequest();
		request.setGroupId(groupId);
		request.setTodoGroupId(data.groupId);
		request.setTodoMsgId(data.msgId);
		// The cast needs the row view to have been created with an Activity context.
		NetInterface.doHttpRemote((Activity) mHolder.itemDetail.getContext(), request, new AddGroupUserResponse(),
		        new AsynCallback<Response>() {
			        public void callback(Response r) {
				        if (r.isSuccess()) {
					        // Only the in-memory item changes and no rebind happens here, so the
					        // agreed label appears at the next bindView.
					        data.mTodoStatusItem.todoStatus = "done";
					        ToastUtils.showMessage(mHolder.itemDetail.getContext(), "加入群组成功!");
							TodoMsgStatusUtil.setMsgReadAndDone(data, true, null);
				        } else {
				        	ToastUtils.showMessage(mHolder.itemDetail.getContext(), "加入群组失败!");
				        }
			        }
		        });

	}

	// 不同意加入群聊
	private void disAgreeAddGroupUser(final RecMessageItem data) {
		DisAgreeAddGroupUserRequest request = new DisAgreeAddGroupUserRequest();
		request.setTodoGroupId(data.groupId);
		request.setTodoMsgId(data.msgId);
		NetInterface.doHttpRemote((Activity) mHolder.itemDetail.getContext(), request, new SettingGroupManagerResponse(),
		        new AsynCallback<Response>() {
			        public void callback(Response r) {
				        if (r.isSuccess()) {
					        // The next bind maps "refuse" to the refused label and hides the
					        // buttons.
					        data.mTodoStatusItem.todoStatus = "refuse";
							TodoMsgStatusUtil.setMsgReadAndDone(data, true, null);
				        }
			        }
		        });
	}
}
