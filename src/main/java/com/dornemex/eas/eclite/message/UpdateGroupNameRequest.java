/*
 * Request that renames a group: set groupId and groupName, then getParams sends both to the
 * updateGroupName action, whose reply holds only success.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Renames a group.
 */
public class UpdateGroupNameRequest extends Request {
	private String groupId = "";
	/**
	 * Unless setGroupName is called, the name goes as empty text.
	 */
	private String groupName = "";

	public UpdateGroupNameRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("groupName", groupName)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/updateGroupName.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
