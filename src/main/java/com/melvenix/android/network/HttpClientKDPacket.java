package com.melvenix.android.network;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.melvenix.android.network.exception.AbsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A form POST whose whole JSON reply ends up in mJsonObject.
 */
public abstract class HttpClientKDPacket {
	public JSONObject mJsonObject;
	private final Pair[] params;

	protected HttpClientKDPacket(Pair[] params) {
		this.params = params;
	}

	// absolute address of the POST
	protected abstract String getUrl();

	/**
	 * Runs the POST on the calling thread (with the openId header) and keeps the reply. A
	 * network error, a status other than 200 or a reply that is not JSON throws.
	 */
	public void execute() throws AbsException {
		String reply;
		try {
			reply = HttpRemoter.postForm(getUrl(), params);
		} catch (IOException e) {
			throw new AbsException("网络请求失败: " + e.getMessage(), e);
		}
		try {
			mJsonObject = new JSONObject(reply);
		} catch (JSONException e) {
			throw new AbsException("返回的数据不是JSON", e);
		}
	}
}
