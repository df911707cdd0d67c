package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;

import java.util.List;

/**
 * 收到的消息（Gson 按字段名解析服务端的消息 JSON）
 */
public class RecMessageItem {

	public String msgId;
	public String groupId;
	public String fromUserId;
	public String sendTime;
	// 2 文本，4 图片，7 链接，8 文件，10 待办
	public int msgType;
	public String content;
	public List<MessageAttach> param;
	// 服务端给的已读（0/1）和待办状态，缓存时并入 mTodoStatusItem
	public int readStatus;
	public String todoStatus;
	// 本地的待办状态，不参与 JSON 解析
	public transient TodoMsgStatusCacheItem mTodoStatusItem = new TodoMsgStatusCacheItem();
}
