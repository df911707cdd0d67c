package com.melvenix.android.network;

/**
 * Entry point for HTTP packets; hands out the shared engine manager.
 */
public class HttpManager {
	private static final HttpManager INSTANCE = new HttpManager();

	private HttpManager() {
	}

	public static HttpManager getInstance() {
		return INSTANCE;
	}

	public EngineMgr getConcurrentEngineManager() {
		return EngineMgr.SHARED;
	}
}
