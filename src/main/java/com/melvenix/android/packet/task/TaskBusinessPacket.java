package com.melvenix.android.packet.task;

import com.dornemex.eas.eclite.support.net.Pair;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;

/**
 * Packets of light apps.
 */
public class TaskBusinessPacket {

	/**
	 * Tells a light app's callbackUrl what is being shared to target (a group or user id); the
	 * reply's data is a query string for the shared link.
	 */
	public static HttpClientKDNormalUrlPostPacket getXTLightAPP(String callbackUrl, String target, String eid,
			String oId, String files, String content) {
		return new HttpClientKDNormalUrlPostPacket(callbackUrl,
				Pair.p("groupId", target)
						.p("eid", eid)
						.p("oId", oId)
						.p("files", files)
						.p("content", content)
						.get());
	}
}
