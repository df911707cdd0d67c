/*
 * Shows one conversation's messages from the local Cache, filtered by a search box, and opens the
 * settings screen from the title bar's right button. onCreate settles the conversation: a groupId
 * extra wins, otherwise the single-chat group id is looked up for userId. It then draws from the
 * cache with refresh() and asks the server for the full list with loadMessages(), whose callback
 * stores the messages and calls refresh() again. groupId and userId are shared fields that the
 * network callbacks may overwrite. While open, the instance is published through sChatActivity so
 * other code can ask it to redraw or close.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.ChatingItemMsgTodo;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.MessageListRequest;
import com.dornemex.eas.eclite.message.MessageListResponse;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面: 显示本地缓存的群组消息, 标题栏右侧进入会话设置
 */
public class ChatActivity extends SwipeBackActivity {

	/**
	 * Request code for ChatSettingActivity; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int REQ_CHAT_SETTING = 1;

	/**
	 * Set in onCreate only after the intent is checked, so an activity that closes at once for a
	 * missing conversation is never published.
	 */
	private static ChatActivity sChatActivity = null;

	private String groupId;
	private String userId;// 单聊的对方
	private Group group;
	private ListView mListView;
	private EditText mSearchEdit;// 查找聊天内容
	private MessageAdapter mAdapter;
	/**
	 * Filtered list the adapter reads directly; refresh() rebuilds it in place, so the adapter
	 * sees each change after notifyDataSetChanged.
	 */
	private List<RecMessageItem> messages = new ArrayList<RecMessageItem>();

	/** 当前打开的会话界面, 没有时为 null */
	public static ChatActivity getChatActivity() {
		return sChatActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		groupId = getIntent().getStringExtra("groupId");
		userId = getIntent().getStringExtra("userId");
		// At least one of the two extras is needed; with neither there is nothing to load, so the
		// screen closes before any view is set up.
		if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(userId)) {
			ToastUtils.showMessage(this, "该会话不存在");
			finish();
			return;
		}
		if (TextUtils.isEmpty(groupId)) {
			// The id may still be empty here, in which case refresh() shows no messages until the
			// server reply supplies one.
			groupId = Cache.getSingleGroupid(userId);
		}
		sChatActivity = this;

		mListView = (ListView) findViewById(R.id.chat_msg_list);
		mListView.setEmptyView(findViewById(R.id.chat_msg_empty));
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mSearchEdit = (EditText) findViewById(R.id.chat_search_edit);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-filters from the cache; no network call is made.
				refresh();
			}
		});
		// Cached content is drawn first so the screen is filled before the server replies.
		refresh();
		loadMessages();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnText("设置");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, ChatSettingActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("userId", userId);
				// 0 is sent when the group is not cached yet.
				intent.putExtra("status", group != null ? group.status : 0);
				intent.putExtra("IsSetName", false);
				startActivityForResult(intent, REQ_CHAT_SETTING);
			}
		});
	}

	// 重新读取群组和消息
	private void refresh() {
		// The group is reloaded on each refresh so changes made in settings show up.
		group = TextUtils.isEmpty(groupId) ? null : Cache.loadGroup(groupId);
		// For a single chat (groupType 1) opened by group id, the other person is taken as the
		// first participant, so later sends and the settings screen have a userId.
		if (group != null && group.groupType == 1 && TextUtils.isEmpty(userId)
				&& group.paticipant != null && !group.paticipant.isEmpty()) {
			userId = group.paticipant.get(0).id;
		}
		String title = "";
		if (group != null) {
			title = group.groupName;
		} else {
			// With no cached group the title falls back to the other person's name, or stays empty
			// if that person is not cached either.
			PersonDetail person = Cache.getPersonDetail(userId);
			if (person != null) {
				title = person.name;
			}
		}
		mTitleBar.setTopTitle(title);

		messages.clear();
		if (!TextUtils.isEmpty(groupId)) {
			// 查找聊天内容时只列出含所输文字的消息
			String key = mSearchEdit.getText().toString();
			// Matching uses contentText, so an image message (msgType 4) is compared as "[图片]"
			// rather than its content; searching "abc" drops it.
			for (RecMessageItem item : Cache.loadMessages(groupId)) {
				if (contentText(item).contains(key)) {
					messages.add(item);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	// 向服务端取整个会话, 存进本地库(新会话连同群组)后重画
	private void loadMessages() {
		MessageListRequest req = new MessageListRequest();
		req.setGroupId(groupId);
		req.setUserId(userId);
		NetInterface.doHttpRemote(this, req, new MessageListResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// A failed call or a closing screen drops the reply; the cached list stays as it
				// is.
				if (isFinishing() || !r.isOk()) {
					return;
				}
				MessageListResponse rep = (MessageListResponse) r;
				// The server's group id fills in groupId when the conversation had none locally.
				groupId = rep.getGroup().groupId;
				// Only a conversation that had no cached group at the last refresh stores the
				// group from the reply.
				if (group == null) {
					Cache.cacheGroup(rep.getGroup());
				}
				for (RecMessageItem item : rep.getMessages()) {
					Cache.cacheMessage(groupId, item);
				}
				// Redraws from the cache rather than from the reply, so the search filter still
				// applies.
				refresh();
			}
		});
	}

	/** 待办状态改了: 重画列表 */
	public void onTodoStatusChanged() {
		// Redraws rows only; the message list is not reloaded.
		mAdapter.notifyDataSetChanged();
	}

	/** 退出或解散群组后关闭会话 */
	public void finishForNoPerson() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_CHAT_SETTING) {
			return;
		}
		// Extras are read only for RESULT_OK; any other result still reaches the reload below.
		if (resultCode == RESULT_OK && data != null) {
			// Leaving or dissolving the group closes the chat without reloading.
			if (data.getBooleanExtra("QuitGroup", false)) {
				finish();
				return;
			}
			if (data.getBooleanExtra("hasChatFiles", false)) {
				sendFile(data);
			}
			// SearchType 3 reveals the search box; nothing here hides it again.
			if (data.getIntExtra("SearchType", -1) == 3) {
				mSearchEdit.setVisibility(View.VISIBLE);
			}
		}
		// Runs for every settings result, so title and messages reflect changes made there.
		refresh();
		loadMessages();
	}

	// 把在"我的文件"中选的文件发到本会话
	private void sendFile(Intent data) {
		final SendMessageItem msgItem = new SendMessageItem();
		// Local id taken from the nanosecond clock before sending.
		msgItem.msgId = System.nanoTime() + "";
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		// Type 8 is the file type that contentText labels "[文件]".
		msgItem.msgType = 8;
		msgItem.content = data.getStringExtra("fileName");
		long length = data.getLongExtra("length", 0);
		// The length travels twice: narrowed to int here and as a long in the JSON param.
		msgItem.msgLen = (int) length;
		JSONObject param = new JSONObject();
		try {
			param.put("fileId", data.getStringExtra("fileId"));
			param.put("fileName", data.getStringExtra("fileName"));
			param.put("fileExt", data.getStringExtra("fileExt"));
			param.put("length", length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msgItem.param = param.toString();

		SendRequest req = new SendRequest();
		req.setMessage(msgItem);
		SendResponse resp = new SendResponse();
		resp.setSourceMsg(msgItem);
		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (isFinishing()) {
					return;
				}
				if (r.isOk()) {
					SendResponse rep = (SendResponse) r;
					// A first message in a new single chat takes the group id from the send reply.
					if (TextUtils.isEmpty(groupId)) {
						groupId = rep.getGroupId();
					}
					// The sent item, converted with the reply, is stored locally; refresh() then
					// shows it.
					Cache.cacheMessage(groupId, msgItem.changeToRec(rep));
					ToastUtils.showMessage(ChatActivity.this, "文件已发送");
					refresh();
				} else {
					ToastUtils.showMessage(ChatActivity.this, "文件发送失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A newer ChatActivity may already hold the static reference; only the owner clears it.
		if (sChatActivity == this) {
			sChatActivity = null;
		}
		super.onDestroy();
	}

	// 带附件的工作通知(或有处理状态的通知)
	private static boolean isTodo(RecMessageItem item) {
		if (item.param == null || item.param.isEmpty()) {
			return false;
		}
		return item.msgType == 10
				|| (item.mTodoStatusItem != null && !TextUtils.isEmpty(item.mTodoStatusItem.todoStatus));
	}

	/**
	 * Display name of a sender: the current user's own name, a cached person's name, or the raw id
	 * when the person is not cached; an empty id gives "".
	 */
	private static String senderName(String fromUserId) {
		if (TextUtils.isEmpty(fromUserId)) {
			return "";
		}
		Me me = Me.get();
		if (fromUserId.equals(me.id)) {
			return me.name;
		}
		PersonDetail person = Cache.getPersonDetail(fromUserId);
		return person != null ? person.name : fromUserId;
	}

	/**
	 * Used both for display and for search matching; null content becomes "" so contains() in
	 * refresh() cannot throw.
	 */
	private static String contentText(RecMessageItem item) {
		if (item.msgType == 4) {
			return "[图片]";
		} else if (item.msgType == 8) {
			return "[文件] " + item.content;
		}
		return item.content == null ? "" : item.content;
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position serves as id, so ids are not stable across refreshes that rebuild the list.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isTodo(messages.get(position)) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecMessageItem item = messages.get(position);
			LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
			if (isTodo(item)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_todo, parent, false);
				}
				// 与上一条不是同一天时显示日期
				((TextView) convertView.findViewById(R.id.tvMsgDate)).setText("");
				ChatingItemMsgTodo todo = ChatingItemMsgTodo.getInstance(convertView);
				todo.setMyTime(item, position > 0 ? messages.get(position - 1) : null);
				todo.bindView(item);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.chat_item_plain, parent, false);
				}
				// Plain rows use the whole inflated view as a TextView; e.g. sender name A with
				// file a.pdf shows "A: [文件] a.pdf", and an empty sender id shows only the text.
				String name = senderName(item.fromUserId);
				String text = contentText(item);
				((TextView) convertView).setText(TextUtils.isEmpty(name) ? text : name + ": " + text);
			}
			return convertView;
		}
	}
}
