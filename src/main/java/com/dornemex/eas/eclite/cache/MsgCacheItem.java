/*
 * Message row type, plus two bulk operations that change all of a group's messages in SQL rather
 * than row by row. Both log and swallow failures.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 消息表，一个 msgId 一行；param 是附件列表的 JSON 文本
 */
public class MsgCacheItem extends Store {

	public static final MsgCacheItem DUMY = new MsgCacheItem();

	public String msgId;
	public String groupId;
	public String fromUserId;
	public String sendTime;
	public int msgType;
	public String content;
	public String param;
	// 0 未读，1 已读
	public int readStatus;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "msgId", "groupId", "fromUserId", "sendTime", "msgType", "content", "param",
				"readStatus" };
	}

	/** 删除会话的本地消息及其待办状态 */
	public static void delMessage(String groupId) {
		try {
			String[] args = new String[] { groupId };
			StoreManager.db().delete("TodoMsgStatusCacheItem",
					"msgId in (select msgId from MsgCacheItem where groupId=?)", args);
			StoreManager.db().delete("MsgCacheItem", "groupId=?", args);
		} catch (Exception e) {
			LogUtil.e("MsgCacheItem", "delMessage " + groupId, e);
		}
	}

	/** 会话的消息全部标为已读，未读数清零 */
	public static void markAllAsRead(String groupId) {
		try {
			Object[] args = new Object[] { groupId };
			StoreManager.execSQL("update MsgCacheItem set readStatus=1 where groupId=?", args);
			StoreManager.execSQL("update TodoMsgStatusCacheItem set readStatus=1"
					+ " where msgId in (select msgId from MsgCacheItem where groupId=?)", args);
			StoreManager.execSQL("update GroupCacheItem set unreadCount=0 where groupId=?", args);
		} catch (Exception e) {
			LogUtil.e("MsgCacheItem", "markAllAsRead " + groupId, e);
		}
	}
}
