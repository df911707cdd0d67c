/*
 * Marks a to-do message read and/or done, stores it through Cache and tells an open ChatActivity
 * to redraw. Only true values change fields: read false and done null or FALSE leave them as they
 * were, yet the item is still cached.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;

/**
 * 待办消息的已读、已处理状态
 */
public class TodoMsgStatusUtil {

	/** read 为 true 时标为已读；done 为 TRUE 时标为已处理，null 时不变。状态存进本地库，打开着的会话界面随之重画 */
	public static void setMsgReadAndDone(RecMessageItem item, boolean read, Boolean done) {
		if (item == null) {
			return;
		}
		if (read) {
			item.mTodoStatusItem.readStatus = 1;
		}
		if (Boolean.TRUE.equals(done)) {
			item.mTodoStatusItem.todoStatus = "done";
		}
		Cache.cacheTodoStatus(item);
		if (ChatActivity.getChatActivity() != null) {
			ChatActivity.getChatActivity().onTodoStatusChanged();
		}
	}
}
