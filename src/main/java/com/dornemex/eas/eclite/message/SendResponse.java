package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Reply of a sent message: data {groupId, msgId, sendTime}.
 */
public class SendResponse extends Response {
	private String groupId;
	private SendMessageItem sourceMsg;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.getJSONObject("data");
		synchronized (this) {
			groupId = data.isNull("groupId") ? null : data.optString("groupId");
			fillSourceMsg();
		}
	}

	// group the server put the message in (the new 1:1 chat when none was given)
	public synchronized String getGroupId() {
		return groupId;
	}

	/**
	 * The message this reply belongs to. Sent without a group, it takes the reply's groupId,
	 * whether the reply is already here or comes later.
	 */
	public synchronized void setSourceMsg(SendMessageItem msg) {
		sourceMsg = msg;
		fillSourceMsg();
	}

	private void fillSourceMsg() {
		if (sourceMsg != null && !TextUtils.isEmpty(groupId) && TextUtils.isEmpty(sourceMsg.groupId)) {
			sourceMsg.groupId = groupId;
		}
	}
}
