package com.dornemex.eas.eclite.support.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a Request, {"success": .., "error": .., "data": ..}. decodeBody gets the whole reply
 * and runs only when the server said success; if it throws, the response counts as failed.
 */
public abstract class Response {
	private boolean success;
	private String error = "";
	private JSONObject json;

	protected abstract void decodeBody(JSONObject body) throws Exception;

	/**
	 * Fills this response from the text of a reply that came back with HTTP 200.
	 */
	public void decode(String reply) {
		try {
			json = new JSONObject(reply);
		} catch (JSONException e) {
			fail("服务器返回的数据有误");
			return;
		}
		success = json.optBoolean("success", false);
		error = json.isNull("error") ? "" : json.optString("error");
		if (success) {
			try {
				decodeBody(json);
			} catch (Exception e) {
				success = false;
				error = "数据解析失败";
			}
		}
	}

	/**
	 * Marks the call as failed without a usable reply (network error, bad status).
	 */
	public void fail(String error) {
		success = false;
		this.error = error;
	}

	// the server said success and the body was read
	public boolean isSuccess() {
		return success;
	}

	// same as isSuccess: a transport failure is never a success
	public boolean isOk() {
		return success;
	}

	// the whole reply, null when none could be read
	public JSONObject getJson() {
		return json;
	}

	public String getError() {
		return error;
	}
}
