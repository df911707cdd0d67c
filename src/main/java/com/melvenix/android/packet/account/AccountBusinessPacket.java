package com.melvenix.android.packet.account;

import com.dornemex.eas.eclite.support.net.Pair;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;

/**
 * Packets of the file lists (a group's files, the user's own files).
 */
public class AccountBusinessPacket {

	/**
	 * Recent files of a group, split into unread and read for the signed-in user. The flag of
	 * the caller (always true) takes no part in the request.
	 */
	public static HttpClientKDPacket getrecentFileRequest(String networkId, String groupId, boolean flag) {
		return new HttpClientKDCommonPostPacket("openfile/recentFiles.action",
				Pair.p("networkId", networkId)
						.p("groupId", groupId)
						.get());
	}

	/**
	 * One page (1-based, newest first) of a group's files of one type: 0 doc, 1 image, 4 other.
	 * The flag of the caller (always true) takes no part in the request.
	 */
	public static HttpClientKDCommonPostPacket getrecentFileByTypeRequest(String networkId, String groupId,
			int page, int pageSize, boolean flag, int type) {
		return new HttpClientKDCommonPostPacket("openfile/filesByType.action",
				Pair.p("networkId", networkId)
						.p("groupId", groupId)
						.p("page", page)
						.p("pageSize", pageSize)
						.p("type", type)
						.get());
	}

	// the files the signed-in user owns
	public static HttpClientKDCommonPostPacket getMyFileRequest(String networkId) {
		return new HttpClientKDCommonPostPacket("openfile/myFiles.action",
				Pair.p("networkId", networkId).get());
	}
}
