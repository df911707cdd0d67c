package com.melvenix.android.network;

import com.dornemex.eas.eclite.support.net.Pair;

/**
 * A packet posted to an absolute URL (e.g. a callback address given by another app).
 */
public class HttpClientKDNormalUrlPostPacket extends HttpClientKDPacket {
	private final String url;

	public HttpClientKDNormalUrlPostPacket(String url, Pair[] params) {
		super(params);
		this.url = url;
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
