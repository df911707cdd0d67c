/*
 * Collects a group id, an invite text and any number of user ids. It sends them to the
 * addGroupUser action as three parameters, with the ids joined by commas.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites users into a group; each invitee gets a todo message with inviteContent.
 */
public class AddGroupUserRequest extends Request {
	private String groupId = "";
	private String inviteContent = "";
	/**
	 * For example, addUserId("a") then addUserId("b") sends userIds "a,b", and with no calls an
	 * empty string is sent. Duplicates are kept.
	 */
	private final List<String> userIds = new ArrayList<String>();

	public AddGroupUserRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("inviteContent", inviteContent)
				.p("userIds", TextUtils.join(",", userIds))
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/addGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}
}
