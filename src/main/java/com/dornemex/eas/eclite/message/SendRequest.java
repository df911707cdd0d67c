/*
 * Request that sends a message through the send action. getParams copies seven SendMessageItem
 * fields into the form, whereas MessageUtils.sendFileToServer sends the same fields except content
 * in a URL query.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Sends a message into a group, or to toUserId's 1:1 chat when groupId is blank.
 */
public class SendRequest extends Request {
	private SendMessageItem message;

	public SendRequest() {
	}

	@Override
	public Pair[] getParams() {
		// setMessage must be called first; with no message set, this line throws
		// NullPointerException.
		return Pair.p("msgId", message.msgId)
				.p("groupId", message.groupId)
				.p("toUserId", message.toUserId)
				.p("msgType", message.msgType)
				.p("content", message.content)
				.p("param", message.param)
				.p("msgLen", message.msgLen)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/send.action");
	}

	public void setMessage(SendMessageItem message) {
		this.message = message;
	}
}
