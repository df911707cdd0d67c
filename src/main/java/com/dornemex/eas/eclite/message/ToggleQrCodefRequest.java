/*
 * Request for the group QR code toggle. initParams fills all four fields in one call, and
 * getParams sends them all, including cust3gNo and userId, which the other toggle requests do not
 * send.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Turns the group's QR code on (1) or off (0).
 */
public class ToggleQrCodefRequest extends Request {
	private String cust3gNo = "";
	private String userId = "";
	private String groupId = "";
	private int status;

	public ToggleQrCodefRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("cust3gNo", cust3gNo)
				.p("userId", userId)
				.p("groupId", groupId)
				.p("status", status)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/toggleQrCode.action");
	}

	/**
	 * Call this before the request runs; otherwise the three text fields go as empty and status as
	 * 0.
	 */
	public void initParams(String cust3gNo, String userId, String groupId, int status) {
		this.cust3gNo = cust3gNo;
		this.userId = userId;
		this.groupId = groupId;
		this.status = status;
	}
}
