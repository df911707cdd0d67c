package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.desrializer.GroupDeserializerFromJson;
import com.dornemex.eas.eclite.support.net.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Changed groups, data {updateTime, list: [GROUP]}; each group's members from its "participant".
 */
public class GroupListResponse extends Response {
	// builds a Group the way the local store reads it
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Group.class, new GroupDeserializerFromJson()).create();

	private List<Group> groups = new ArrayList<Group>();
	private String updateTime;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.getJSONObject("data");
		updateTime = data.isNull("updateTime") ? null : data.optString("updateTime");
		List<Group> list = new ArrayList<Group>();
		JSONArray array = data.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(group(array.getJSONObject(i)));
			}
		}
		groups = list;
	}

	public List<Group> getGroups() {
		return groups;
	}

	// server time of this list, to send back as the next lastUpdateTime
	public String getUpdateTime() {
		return updateTime;
	}

	// a GROUP of a reply with its members; no "participant" key keeps the Group's own member list
	static Group group(JSONObject item) throws JSONException {
		Group group = GSON.fromJson(item.toString(), Group.class);
		JSONArray participant = item.optJSONArray("participant");
		if (participant != null) {
			group.paticipant = persons(participant);
		}
		return group;
	}

	// PERSON objects of the reply
	private static List<PersonDetail> persons(JSONArray array) throws JSONException {
		List<PersonDetail> persons = new ArrayList<PersonDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			PersonDetail person = new PersonDetail();
			person.id = text(o, "id");
			person.name = text(o, "name");
			person.jobTitle = text(o, "jobTitle");
			person.photoUrl = text(o, "photoUrl");
			person.photoId = text(o, "photoId");
			person.status = o.optInt("status");
			person.hasOpened = o.optInt("hasOpened");
			person.partnerType = o.optInt("partnerType");
			person.isPartTimeJob = "1".equals(o.optString("isPartJob"));
			persons.add(person);
		}
		return persons;
	}

	private static String text(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}
}
