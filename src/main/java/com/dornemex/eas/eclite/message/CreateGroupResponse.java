package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The new group (data = GROUP) with its members.
 */
public class CreateGroupResponse extends Response {
	private final List<String> userIds = new ArrayList<String>();
	private Group group;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.getJSONObject("data");
		Group created = GroupListResponse.group(data);
		if (data.optJSONArray("participant") == null) {
			// no member list in the reply: the invited users, as far as they are known locally
			List<PersonDetail> persons = new ArrayList<PersonDetail>();
			for (String id : userIds) {
				PersonDetail person = Cache.getPersonDetail(id);
				if (person == null) {
					person = new PersonDetail();
					person.id = id;
				}
				persons.add(person);
			}
			created.paticipant = persons;
		}
		group = created;
	}

	// a member the caller asked for; used when the reply has no member list
	public void addUserId(String userId) {
		userIds.add(userId);
	}

	public Group getGroup() {
		return group;
	}
}
