/*
 * Reads data.managerIds twice over, as the raw JSONArray and as a list of strings. A missing or
 * non-array key leaves managerIdArray null and managerIds empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The group's managers after the transfer, from data.managerIds.
 */
public class TransferManagerResponse extends Response {
	public List<String> managerIds;
	public JSONArray managerIdArray;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.getJSONObject("data");
		managerIdArray = data.optJSONArray("managerIds");
		// A new list on every decode, so ids from an earlier decode never carry over.
		managerIds = new ArrayList<String>();
		if (managerIdArray != null) {
			for (int i = 0; i < managerIdArray.length(); i++) {
				managerIds.add(managerIdArray.getString(i));
			}
		}
	}
}
