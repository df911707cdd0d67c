/*
 * Request that turns a group's collected mark on or off: the caller sets groupId and status, and
 * getParams sends both as form fields to the toggleCollect action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Turns the group's collected mark on (1) or off (0).
 */
public class ToggleCollectRequest extends Request {
	private String groupId = "";
	/**
	 * Defaults to 0, so an unset status asks for off.
	 */
	private int status;

	public ToggleCollectRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("status", status)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/toggleCollect.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
