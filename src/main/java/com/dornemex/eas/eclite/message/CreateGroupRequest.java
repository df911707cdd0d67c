/*
 * Collects an invite text and user ids and sends them to the createGroup action. The ids go as one
 * comma-joined parameter.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a group of the signed-in user and the given users.
 */
public class CreateGroupRequest extends Request {
	private String inviteContent = "";
	/**
	 * Ids are sent in the order they were added, duplicates included. An empty list sends userIds
	 * as an empty string.
	 */
	private final List<String> userIds = new ArrayList<String>();

	public CreateGroupRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("inviteContent", inviteContent)
				.p("userIds", TextUtils.join(",", userIds))
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/createGroup.action");
	}

	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}
}
