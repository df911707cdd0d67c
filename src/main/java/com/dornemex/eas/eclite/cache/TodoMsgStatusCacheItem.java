package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 待办消息的已读和处理状态，一个 msgId 一行；重新打开会话时由 Cache.loadMessages 读回
 */
public class TodoMsgStatusCacheItem extends Store {

	public static final TodoMsgStatusCacheItem DUMY = new TodoMsgStatusCacheItem();

	public String msgId;
	// 0 未读，1 已读
	public int readStatus;
	// done / undo / refuse / cancel / delete 或服务端给的文字
	public String todoStatus;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "msgId", "readStatus", "todoStatus" };
	}
}
