/*
 * Sends a groupId and userId pair to the manager-setting action named in Globals. Both default to
 * empty strings, so if a setter is skipped its key is still sent, with an empty value.
 */
package com.brivotra.request;

import com.brivotra.Globals;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Makes userId a manager of the group.
 */
public class SettingGroupManagerRequest extends Request {
	private String groupId="";
	private String userId="";
	public SettingGroupManagerRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId",groupId)
				.p("userId",userId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,Globals.SETTING_GROUP_MANAGER);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
