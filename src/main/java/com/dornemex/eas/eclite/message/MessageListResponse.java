/*
 * Decodes the conversation reply. The group goes through GroupListResponse.group, so it gets the
 * same custom Gson mapping and participant list as groups from the list call, while a plain Gson
 * maps each message by field name.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The conversation, data {group: GROUP, list: [MSG]}: each MSG as a group's lastMsg, oldest first.
 */
public class MessageListResponse extends Response {
	private Group group;
	private List<RecMessageItem> messages;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		// These getJSONObject and getJSONArray calls throw JSONException when data, group or list
		// is missing, so decodeBody never completes with only part of the reply read.
		JSONObject data = body.getJSONObject("data");
		group = GroupListResponse.group(data.getJSONObject("group"));
		messages = new Gson().fromJson(data.getJSONArray("list").toString(), new TypeToken<List<RecMessageItem>>() {
		}.getType());
	}

	public Group getGroup() {
		return group;
	}

	public List<RecMessageItem> getMessages() {
		return messages;
	}
}
