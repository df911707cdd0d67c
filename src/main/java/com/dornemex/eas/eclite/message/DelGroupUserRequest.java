package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes users from a group (the signed-in user among them = leaving it).
 */
public class DelGroupUserRequest extends Request {
	private String groupId = "";
	public final List<String> userIds = new ArrayList<String>();

	public DelGroupUserRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("userIds", TextUtils.join(",", userIds))
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	// one user to remove; it goes into userIds with the others
	public void setUserId(String userId) {
		userIds.add(userId);
	}
}
