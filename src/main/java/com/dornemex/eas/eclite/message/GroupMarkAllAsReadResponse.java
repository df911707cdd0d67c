package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * Reply of GroupMarkAllAsReadRequest.
 */
public class GroupMarkAllAsReadResponse extends Response {

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		// Callers only read isSuccess(); the reply holds nothing more to keep.
	}
}
