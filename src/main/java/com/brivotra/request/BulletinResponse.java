/*
 * Decodes the body only by logging it at error level under the tag "Body:"; no fields are kept.
 */
package com.brivotra.request;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class BulletinResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		Log.e("Body:", bodyJSON.toString());
	}
}
