/*
 * Request for a whole conversation: set groupId, or leave it empty and set userId for a 1:1 chat.
 * getParams always sends both fields, and an unset one goes as empty text.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * The whole conversation of a group; without groupId, of the 1:1 chat with userId.
 */
public class MessageListRequest extends Request {
	private String groupId = "";
	private String userId = "";

	public MessageListRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("userId", userId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/messageList.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
