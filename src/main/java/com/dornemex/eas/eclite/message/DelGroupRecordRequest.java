/*
 * Sends one groupId to the delGroupRecord action. The default empty string is sent as is if
 * setGroupId is not called.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Clears a group's chat history on the server.
 */
public class DelGroupRecordRequest extends Request {
	private String groupId = "";

	public DelGroupRecordRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroupRecord.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
