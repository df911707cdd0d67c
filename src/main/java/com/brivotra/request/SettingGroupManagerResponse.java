/*
 * Decodes a body whose data object holds groupId and an optional managerIds array, copying that
 * array into managerIds as strings.
 */
package com.brivotra.request;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingGroupManagerResponse extends Response {
	public String groupId;
	public JSONArray managerIdArray;
	// 群管理员ids
	public List<String> managerIds;
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		Log.e("Body:", bodyJSON.toString());
		JSONObject data=bodyJSON.getJSONObject("data");
		if(data!=null){
			// optString gives an empty string when groupId is absent.
			groupId=data.optString("groupId");
			if(data.has("managerIds")){
				managerIdArray=data.getJSONArray("managerIds");
				// managerIds stays null when the key is absent or the array is empty, so callers
				// must expect null rather than an empty list.
				if (managerIdArray != null && managerIdArray.length() > 0) {
					managerIds = new ArrayList<String>();
					for (int j = 0; j < managerIdArray.length(); j++) {
						managerIds.add(managerIdArray.getString(j));
					}
				}
			}

		}
	}
}
