/*
 * Sends one lastUpdateTime value to the groupList action. An empty value asks for every group
 * rather than only the changed ones.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * The groups of the signed-in user changed since lastUpdateTime ("" = all).
 */
public class GroupListRequest extends Request {
	/**
	 * An empty string is the default, so a request used without setting a time fetches the full
	 * list.
	 */
	private String lastUpdateTime = "";

	public GroupListRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("lastUpdateTime", lastUpdateTime).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/groupList.action");
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
