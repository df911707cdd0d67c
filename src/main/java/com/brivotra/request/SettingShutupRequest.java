/*
 * Builds a request carrying groupId and the isShutUp flag, tagged with type 1 and the
 * Globals.TOGGLE_ISSHUTUP action.
 */
package com.brivotra.request;

import com.brivotra.Globals;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class SettingShutupRequest extends Request {
	private String groupId="";
	/**
	 * Defaults to false, so a request sent without setIsShutUp carries false.
	 */
	private boolean isShutUp;
	public SettingShutupRequest() {
	}
	
	@Override
	public Pair[] getParams() {
		return Pair.p("groupId",groupId)
				.p("isShutUp",isShutUp)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,Globals.TOGGLE_ISSHUTUP);
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public boolean isShutUp() {
		return isShutUp;
	}

	public void setIsShutUp(boolean isShutUp) {
		this.isShutUp = isShutUp;
	}

}
