/*
 * Request for handing over the manager role. It has no setters, so callers assign the public
 * fields directly, and getParams sends groupId and managerIds as form fields.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Hands the signed-in user's manager role in the group to managerIds.
 */
public class TransferManagerRequest extends Request {
	public String groupId = "";
	public String managerIds = "";

	public TransferManagerRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("managerIds", managerIds)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/transferManager.action");
	}
}
