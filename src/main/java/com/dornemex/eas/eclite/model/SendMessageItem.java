/*
 * Outgoing message. After a send, changeToRec turns it into a RecMessageItem, taking group, id and
 * time from the SendResponse where they are present and falling back to its own values.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 要发送的消息
 */
public class SendMessageItem {

	// 客户端临时 id
	public String msgId;
	public String groupId;
	public String toUserId;
	// 2 文本，4 图片，7 链接
	public int msgType;
	public String content;
	// JSON 文本
	public String param;
	public int msgLen;

	/** 发送成功后转成一条自己发出的已读消息，会话、消息 id 和时间取服务端的回复 */
	public RecMessageItem changeToRec(SendResponse response) {
		RecMessageItem rec = new RecMessageItem();
		// When the response holds no JSON, data is null, so msgId and sendTime fall back to the
		// local values.
		JSONObject data = response.getJson() == null ? null : response.getJson().optJSONObject("data");
		rec.groupId = StringUtils.isBlank(response.getGroupId()) ? groupId : response.getGroupId();
		rec.msgId = data != null && !StringUtils.isBlank(data.optString("msgId")) ? data.optString("msgId") : msgId;
		// With no server time, the device clock is formatted in the same pattern the server uses.
		rec.sendTime = data != null && !StringUtils.isBlank(data.optString("sendTime")) ? data.optString("sendTime")
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		rec.fromUserId = Me.get().id;
		rec.msgType = msgType;
		rec.content = content;
		// Attachments are not carried over: param here is JSON text but a list on RecMessageItem,
		// so the result always gets an empty list.
		rec.param = new ArrayList<MessageAttach>();
		rec.readStatus = 1;
		rec.mTodoStatusItem.msgId = rec.msgId;
		rec.mTodoStatusItem.readStatus = 1;
		return rec;
	}
}
