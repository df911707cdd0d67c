package com.melvenix.android.network;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;

/**
 * A packet posted to a path on the app's server.
 */
public class HttpClientKDCommonPostPacket extends HttpClientKDPacket {
	private final String path;

	// path is relative, without a leading "/"
	public HttpClientKDCommonPostPacket(String path, Pair[] params) {
		super(params);
		this.path = path;
	}

	@Override
	protected String getUrl() {
		return HttpRemoter.baseUrl() + path;
	}
}
