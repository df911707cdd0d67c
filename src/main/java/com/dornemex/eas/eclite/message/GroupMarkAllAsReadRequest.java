/*
 * Request that marks a whole group as read: the caller sets groupId, then genMetaData names the
 * markAllAsRead action and getParams sends groupId as the only form field.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Marks every message of a group as read.
 */
public class GroupMarkAllAsReadRequest extends Request {
	private String groupId = "";

	public GroupMarkAllAsReadRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/markAllAsRead.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
