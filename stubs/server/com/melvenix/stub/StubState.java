// Stands in for the app's servers: the in-memory state of the stand-in server and the work each
// path does on it (friend groups, chat groups, invitations, bulletins, messages, files).
package com.melvenix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StubState {

	static final int BIT_PUSH = 0x02;
	static final int BIT_COLLECT = 0x08;
	static final int BIT_QR = 0x80;
	static final int BULLETIN_PAGE = 10;
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	/** A refused request: answered with success false and this text. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String text) {
			super(text);
		}
	}

	final JsonObject root;
	/** Change stamp (ms) of the last group change; groupList returns the groups changed after a stamp. */
	private long stamp;
	private int seq = 5000;

	StubState(JsonObject root) {
		this.root = root;
		// the data file's file rules become files, its bulletin dates epoch ms
		for (JsonElement e : root.remove("fileRules").getAsJsonArray()) {
			expandFiles(e.getAsJsonObject());
		}
		for (JsonObject b : list("bulletins")) {
			b.addProperty("createDate", parseTime(s(b, "createDate")));
		}
		stamp = System.currentTimeMillis();
		for (JsonObject g : list("groups")) {
			g.addProperty("updateTime", stamp);
		}
	}

	/** One rule of the data file: count files of one type in one group, one step apart. */
	private void expandFiles(JsonObject r) {
		JsonArray owners = r.getAsJsonArray("owners");
		long start = parseTime(s(r, "start"));
		for (int n = 1; n <= r.get("count").getAsInt(); n++) {
			JsonObject f = new JsonObject();
			f.addProperty("fileId", s(r, "idPrefix") + n);
			f.addProperty("groupId", s(r, "groupId"));
			f.addProperty("fileName", s(r, "name") + n + "." + s(r, "ext"));
			f.addProperty("fileExt", s(r, "ext"));
			f.addProperty("length", r.get("length").getAsLong());
			f.addProperty("uploadDate", format(start + (n - 1) * r.get("stepMinutes").getAsLong() * 60000L));
			f.addProperty("ownerId", owners.get((n - 1) % owners.size()).getAsString());
			f.addProperty("type", r.get("type").getAsInt());
			f.add("readBy", n <= r.get("readCount").getAsInt() ? r.getAsJsonArray("readBy").deepCopy() : new JsonArray());
			root.getAsJsonArray("files").add(f);
		}
	}

	// ---------------------------------------------------------------- friend groups (/openadmin)

	JsonObject getMyGroup(Map<String, String> p) {
		String userId = need(p, "userId");
		JsonObject u = mustUser(userId);
		String gid = get(p, "groupId");
		JsonObject fg = gid.isEmpty() ? rootGroup(userId) : ownedFriendGroup(gid, userId);
		JsonObject d = new JsonObject();
		d.addProperty("parentId", s(fg, "parentId"));
		d.addProperty("groupId", s(fg, "groupId"));
		d.addProperty("userId", userId);
		d.addProperty("eid", get(p, "eid").isEmpty() ? s(u, "open_eid") : get(p, "eid"));
		d.addProperty("groupName", s(fg, "groupName"));
		d.addProperty("personCount", subtreeFriends(fg).size());
		d.addProperty("level", level(fg));
		List<JsonObject> children = children(s(fg, "groupId"));
		d.addProperty("childCount", children.size());
		JsonArray departments = new JsonArray();
		for (JsonObject c : children) {
			JsonObject dep = new JsonObject();
			dep.addProperty("groupId", s(c, "groupId"));
			dep.addProperty("groupName", s(c, "groupName"));
			dep.addProperty("parentId", s(c, "parentId"));
			dep.addProperty("personCount", subtreeFriends(c).size());
			dep.addProperty("childCount", children(s(c, "groupId")).size());
			departments.add(dep);
		}
		d.add("departments", departments);
		JsonArray persons = new JsonArray();
		for (JsonElement id : fg.getAsJsonArray("friends")) {
			JsonObject f = user(id.getAsString());
			if (f != null) {
				persons.add(person(f));
			}
		}
		d.add("persons", persons);
		return d;
	}

	JsonObject addGroup(Map<String, String> p) {
		String userId = need(p, "userId");
		mustUser(userId);
		String name = need(p, "groupName");
		String parentId = get(p, "groupId");
		JsonObject parent = parentId.isEmpty() ? rootGroup(userId) : ownedFriendGroup(parentId, userId);
		if (siblingNamed(s(parent, "groupId"), name, null)) {
			return rows(0, "分组名称已存在");
		}
		JsonObject fg = newFriendGroup(s(parent, "groupId"), userId, name);
		JsonObject d = rows(1, "添加成功");
		d.addProperty("groupId", s(fg, "groupId"));
		d.addProperty("parentId", s(parent, "groupId"));
		d.addProperty("groupName", name);
		return d;
	}

	JsonObject deleteGroup(Map<String, String> p) {
		String userId = need(p, "userId");
		JsonObject fg = ownedFriendGroup(need(p, "groupId"), userId);
		if (s(fg, "parentId").isEmpty()) {
			throw new Refusal("默认分组不能删除");
		}
		List<JsonObject> gone = new ArrayList<JsonObject>();
		collectSubtree(fg, gone);
		for (JsonObject g : gone) {
			root.getAsJsonArray("friendGroups").remove(g);
		}
		JsonObject d = rows(gone.size(), "删除成功");
		d.addProperty("groupId", s(fg, "groupId"));
		return d;
	}

	JsonObject updateGroup(Map<String, String> p) {
		String userId = need(p, "userId");
		JsonObject fg = ownedFriendGroup(need(p, "groupId"), userId);
		String name = need(p, "groupName");
		if (siblingNamed(s(fg, "parentId"), name, fg)) {
			return rows(0, "分组名称已存在");
		}
		fg.addProperty("groupName", name);
		JsonObject d = rows(1, "修改成功");
		d.addProperty("groupId", s(fg, "groupId"));
		d.addProperty("groupName", name);
		return d;
	}

	JsonObject deleteGroupFriend(Map<String, String> p, String openId) {
		JsonObject fg = ownedFriendGroup(need(p, "groupId"), openId);
		String friend = need(p, "userId");
		if (!drop(fg.getAsJsonArray("friends"), friend)) {
			throw new Refusal("该好友不在此分组中");
		}
		return rows(1, "删除成功");
	}

	JsonObject addGroupFriend(Map<String, String> p, String openId) {
		JsonObject fg = ownedFriendGroup(need(p, "groupId"), openId);
		List<String> ids = ids(need(p, "userId"));
		for (String id : ids) {
			mustUser(id);
			if (id.equals(s(fg, "ownerId"))) {
				throw new Refusal("不能添加自己为好友");
			}
		}
		int added = 0;
		for (String id : ids) {
			if (!has(fg.getAsJsonArray("friends"), id)) {
				fg.getAsJsonArray("friends").add(id);
				added++;
			}
		}
		return added == 0 ? rows(0, "好友已在该分组中") : rows(added, "添加成功");
	}

	JsonObject moveGroupFriend(Map<String, String> p, String openId) {
		JsonObject from = ownedFriendGroup(need(p, "oldId"), openId);
		JsonObject to = ownedFriendGroup(need(p, "newId"), s(from, "ownerId"));
		String friend = need(p, "userId");
		if (from == to) {
			return rows(0, "好友已在该分组中");
		}
		if (!drop(from.getAsJsonArray("friends"), friend)) {
			throw new Refusal("该好友不在原分组中");
		}
		if (!has(to.getAsJsonArray("friends"), friend)) {
			to.getAsJsonArray("friends").add(friend);
		}
		return rows(1, "移动成功");
	}

	// ---------------------------------------------------------------- permissions (/openadmin)

	/** auth true when both are internal users of one company, or one has the other as a friend. */
	JsonObject getChatAuth(Map<String, String> p) {
		JsonObject me = mustUser(need(p, "userId"));
		JsonObject other = mustUser(need(p, "desUserId"));
		boolean auth = other.get("hasOpened").getAsInt() >= 0
				&& ((internal(me, s(other, "open_eid")) && internal(other, s(me, "open_eid")))
						|| isFriend(s(me, "id"), s(other, "id")) || isFriend(s(other, "id"), s(me, "id")));
		JsonObject d = new JsonObject();
		d.addProperty("auth", auth);
		return d;
	}

	/**
	 * auth "true" when none of the other members is an internal user of the caller's company. The
	 * app sends no openId here, so the caller is the signed-in user.
	 */
	JsonObject getDelGroupAuth(Map<String, String> p, String openId) {
		String callerId = openId.isEmpty() ? s(root, "signedIn") : openId;
		JsonObject me = mustUser(callerId);
		boolean last = true;
		for (String id : ids(get(p, "userIds"))) {
			JsonObject u = mustUser(id);
			if (!id.equals(callerId) && internal(u, s(me, "open_eid")) && u.get("hasOpened").getAsInt() >= 0) {
				last = false;
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("auth", String.valueOf(last));
		return d;
	}

	// ---------------------------------------------------------------- chat groups (ecLite/convers)

	JsonObject groupList(Map<String, String> p, String openId) {
		final String me = caller(openId);
		long since = 0;
		if (!get(p, "lastUpdateTime").isEmpty()) {
			try {
				since = Long.parseLong(get(p, "lastUpdateTime"));
			} catch (NumberFormatException e) {
				throw new Refusal("lastUpdateTime格式错误");
			}
		}
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject g : list("groups")) {
			if (has(g.getAsJsonArray("members"), me) && g.get("updateTime").getAsLong() > since) {
				views.add(groupView(g, me));
			}
		}
		Collections.sort(views, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return s(b, "lastMsgSendTime").compareTo(s(a, "lastMsgSendTime"));
			}
		});
		JsonArray arr = new JsonArray();
		for (JsonObject v : views) {
			arr.add(v);
		}
		JsonObject d = new JsonObject();
		d.addProperty("updateTime", String.valueOf(stamp));
		d.add("list", arr);
		return d;
	}

	JsonObject createGroup(Map<String, String> p, String openId) {
		String me = caller(openId);
		List<String> ids = ids(need(p, "userIds"));
		ids.remove(me);
		if (ids.isEmpty()) {
			throw new Refusal("请选择群组成员");
		}
		List<String> members = new ArrayList<String>();
		members.add(me);
		StringBuilder name = new StringBuilder(s(user(me), "name"));
		for (String id : ids) {
			JsonObject u = mustUser(id);
			if (u.get("hasOpened").getAsInt() < 0) {
				throw new Refusal(s(u, "name") + "已注销");
			}
			members.add(id);
			if (members.size() <= 4) {
				name.append("、").append(s(u, "name"));
			}
		}
		JsonObject g = newGroup(newId("g"), members.size() > 4 ? name + "等" : name.toString(), 2, members,
				Collections.singletonList(me));
		if (!get(p, "inviteContent").isEmpty()) {
			addMessage(g, me, 2, get(p, "inviteContent"), new JsonArray(), "");
		}
		bump(g);
		return groupView(g, me);
	}

	/** Records an invitation: a todo message in each invitee's todo group. */
	JsonObject addGroupUser(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject g = memberGroup(need(p, "groupId"), me);
		if (g.get("groupType").getAsInt() != 2) {
			throw new Refusal("只能邀请成员加入多人群组");
		}
		JsonArray invited = new JsonArray();
		for (String id : ids(need(p, "userIds"))) {
			mustUser(id);
			if (!has(g.getAsJsonArray("members"), id)) {
				invited.add(id);
			}
		}
		if (invited.size() == 0) {
			throw new Refusal("所选用户已在群组中");
		}
		String now = format(System.currentTimeMillis());
		for (JsonElement id : invited) {
			JsonObject attach = new JsonObject();
			attach.addProperty("type", "todo");
			attach.addProperty("title", "群组邀请");
			attach.addProperty("name", "[" + s(user(me), "name") + "]\n邀请你加入群组" + s(g, "groupName"));
			attach.addProperty("value", "ecLite/convers/acceptInviteAddGroupUser.action?groupId=" + s(g, "groupId"));
			attach.addProperty("picUrl", "");
			attach.addProperty("webpageUrl", "");
			attach.addProperty("dateTime", now);
			attach.addProperty("appid", "");
			JsonArray param = new JsonArray();
			param.add(attach);
			String content = get(p, "inviteContent").isEmpty() ? s(attach, "name") : get(p, "inviteContent");
			JsonObject todo = todoGroup(id.getAsString());
			JsonObject m = addMessage(todo, me, 10, content, param, "");
			m.addProperty("todoStatus", "undo");
			m.add("readBy", new JsonArray());
		}
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		return d;
	}

	/** Joins the caller to groupId and marks the invitation done. */
	JsonObject acceptInvite(Map<String, String> p, String openId) {
		String me = caller(openId);
		String gid = need(p, "groupId");
		JsonObject g = mustGroup(gid);
		JsonObject todo = invitation(me, get(p, "todoMsgId"), get(p, "todoGroupId"), gid);
		if (!has(g.getAsJsonArray("members"), me)) {
			g.getAsJsonArray("members").add(me);
			g.getAsJsonObject("memberStatus").addProperty(me, BIT_PUSH | (groupBits(g) & BIT_QR));
		}
		todo.addProperty("todoStatus", "done");
		markRead(todo, me);
		bump(g);
		bump(group(s(todo, "groupId")));
		JsonObject d = new JsonObject();
		d.addProperty("groupId", gid);
		d.addProperty("todoMsgId", s(todo, "msgId"));
		return d;
	}

	JsonObject ignoreInvite(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject todo = invitation(me, need(p, "todoMsgId"), get(p, "todoGroupId"), null);
		todo.addProperty("todoStatus", "refuse");
		markRead(todo, me);
		bump(group(s(todo, "groupId")));
		JsonObject d = new JsonObject();
		d.addProperty("todoMsgId", s(todo, "msgId"));
		d.addProperty("todoGroupId", s(todo, "groupId"));
		return d;
	}

	/**
	 * Removes members. Removing others needs a manager, except when the caller leaves too and no
	 * internal user of the caller's company stays (the group is dissolved). An empty group is dissolved.
	 */
	JsonObject delGroupUser(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject g = memberGroup(need(p, "groupId"), me);
		List<String> ids = ids(get(p, "userIds"));
		if (ids.isEmpty()) {
			throw new Refusal("缺少参数userIds");
		}
		JsonArray members = g.getAsJsonArray("members");
		boolean internalStays = false;
		for (JsonElement m : members) {
			if (!ids.contains(m.getAsString()) && internal(user(m.getAsString()), s(user(me), "open_eid"))) {
				internalStays = true;
			}
		}
		for (String id : ids) {
			if (!has(members, id)) {
				throw new Refusal("该用户不是群成员");
			}
			if (!id.equals(me) && !has(g.getAsJsonArray("managerIds"), me) && (!ids.contains(me) || internalStays)) {
				throw new Refusal("只有管理员才能移除成员");
			}
		}
		for (String id : ids) {
			drop(members, id);
			drop(g.getAsJsonArray("managerIds"), id);
			g.getAsJsonObject("memberStatus").remove(id);
		}
		if (members.size() == 0 || (members.size() == 1 && has(members, me))) {
			String gid = s(g, "groupId");
			root.getAsJsonArray("groups").remove(g);
			removeOf("messages", gid);
			removeOf("bulletins", gid);
			removeOf("files", gid);
		} else {
			if (g.getAsJsonArray("managerIds").size() == 0 && g.get("groupType").getAsInt() == 2) {
				g.getAsJsonArray("managerIds").add(members.get(0).getAsString());
			}
			bump(g);
		}
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		return d;
	}

	JsonObject updateGroupName(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject g = memberGroup(need(p, "groupId"), me);
		String name = need(p, "groupName");
		if (g.get("groupType").getAsInt() != 2) {
			throw new Refusal("单聊不能修改名称");
		}
		g.addProperty("groupName", name);
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		d.addProperty("groupName", name);
		return d;
	}

	/** Sets (status 1) or clears (0) a bit of the caller's status; the QR bit is the manager's, for all members. */
	JsonObject toggleBit(Map<String, String> p, String openId, int bit) {
		String me = caller(openId);
		JsonObject g = memberGroup(need(p, "groupId"), me);
		boolean on = flag(need(p, "status"), "status");
		if (bit == BIT_QR && !has(g.getAsJsonArray("managerIds"), me)) {
			throw new Refusal("只有管理员才能设置");
		}
		JsonObject status = g.getAsJsonObject("memberStatus");
		for (JsonElement m : g.getAsJsonArray("members")) {
			String id = m.getAsString();
			if (bit == BIT_QR || id.equals(me)) {
				int old = status.has(id) ? status.get(id).getAsInt() : 0;
				status.addProperty(id, on ? old | bit : old & ~bit);
			}
		}
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		d.addProperty("status", status.get(me).getAsInt());
		return d;
	}

	JsonObject settingGroupShutUp(Map<String, String> p, String openId) {
		JsonObject g = managerGroup(need(p, "groupId"), caller(openId));
		boolean on = flag(need(p, "isShutUp"), "isShutUp");
		g.addProperty("isShutUp", on);
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		d.addProperty("isShutUp", on);
		return d;
	}

	JsonObject settingGroupManager(Map<String, String> p, String openId) {
		JsonObject g = managerGroup(need(p, "groupId"), caller(openId));
		for (String id : ids(need(p, "userId"))) {
			if (!has(g.getAsJsonArray("members"), id)) {
				throw new Refusal("该用户不是群成员");
			}
			if (!has(g.getAsJsonArray("managerIds"), id)) {
				g.getAsJsonArray("managerIds").add(id);
			}
		}
		bump(g);
		return managers(g);
	}

	JsonObject transferManager(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject g = managerGroup(need(p, "groupId"), me);
		List<String> ids = ids(need(p, "managerIds"));
		ids.remove(me);
		if (ids.isEmpty()) {
			throw new Refusal("不能转让给自己");
		}
		for (String id : ids) {
			if (!has(g.getAsJsonArray("members"), id)) {
				throw new Refusal("该用户不是群成员");
			}
		}
		drop(g.getAsJsonArray("managerIds"), me);
		for (String id : ids) {
			if (!has(g.getAsJsonArray("managerIds"), id)) {
				g.getAsJsonArray("managerIds").add(id);
			}
		}
		bump(g);
		return managers(g);
	}

	JsonObject delGroupRecord(Map<String, String> p, String openId) {
		JsonObject g = memberGroup(need(p, "groupId"), caller(openId));
		removeOf("messages", s(g, "groupId"));
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		return d;
	}

	JsonObject markAllAsRead(Map<String, String> p, String openId) {
		String me = caller(openId);
		JsonObject g = memberGroup(need(p, "groupId"), me);
		for (JsonObject m : of("messages", s(g, "groupId"))) {
			markRead(m, me);
		}
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		return d;
	}

	JsonObject listGroupBulletin(Map<String, String> p, String openId) {
		JsonObject g = memberGroup(need(p, "groupId"), caller(openId));
		int page = Math.max(1, number(p, "page", 1));
		List<JsonObject> all = of("bulletins", s(g, "groupId"));
		Collections.sort(all, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong());
			}
		});
		JsonArray list = new JsonArray();
		int from = (page - 1) * BULLETIN_PAGE;
		for (int i = from; i < Math.min(all.size(), from + BULLETIN_PAGE); i++) {
			JsonObject b = all.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", s(b, "id"));
			o.addProperty("groupId", s(b, "groupId"));
			o.addProperty("bulletin", s(b, "bulletin"));
			JsonObject u = user(s(b, "userId"));
			o.addProperty("userName", u == null ? "" : s(u, "name"));
			o.addProperty("createDate", b.get("createDate").getAsLong());
			list.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("hasNext", all.size() > from + BULLETIN_PAGE ? 1 : 0);
		d.add("list", list);
		return d;
	}

	/**
	 * send.action (file == null) and sendFile.action (file = the uploaded bytes). A blank groupId
	 * with toUserId is the 1:1 chat with that user. A file message (8, or the upload) adds the file
	 * to the group's files, unread for the other members.
	 */
	JsonObject send(Map<String, String> p, String openId, byte[] file) {
		String me = caller(openId);
		int msgType = file != null && get(p, "msgType").isEmpty() ? 4 : number(p, "msgType", -1);
		if (msgType < 0) {
			throw new Refusal("缺少参数msgType");
		}
		JsonObject g = targetGroup(me, get(p, "groupId"), get(p, "toUserId"));
		if (g.get("isShutUp").getAsBoolean() && !has(g.getAsJsonArray("managerIds"), me)) {
			throw new Refusal("群组已禁言");
		}
		String content = get(p, "content");
		JsonArray param = params(get(p, "param"));
		JsonObject first = param.size() > 0 ? param.get(0).getAsJsonObject() : new JsonObject();
		if (file != null) {
			if (file.length == 0) {
				throw new Refusal("文件内容为空");
			}
			String fileId = newId("f");
			String name = s(first, "fileName").isEmpty() ? fileId + ".jpg" : s(first, "fileName");
			JsonObject f = addFile(g, me, fileId, name, file.length, msgType == 4 ? 1 : -1);
			first.addProperty("fileId", fileId);
			first.addProperty("fileName", name);
			first.addProperty("fileExt", s(f, "fileExt"));
			first.addProperty("length", file.length);
			if (param.size() == 0) {
				param.add(first);
			}
		} else if (msgType == 8) {
			if (s(first, "fileId").isEmpty() || s(first, "fileName").isEmpty()) {
				throw new Refusal("文件信息不完整");
			}
			long length;
			try {
				length = first.has("length") ? first.get("length").getAsLong() : 0;
			} catch (RuntimeException e) {
				throw new Refusal("文件大小格式错误");
			}
			addFile(g, me, s(first, "fileId"), s(first, "fileName"), length, -1);
		} else if (msgType == 2 && content.trim().isEmpty()) {
			throw new Refusal("消息内容不能为空");
		}
		JsonObject m = addMessage(g, me, msgType, content, param, get(p, "msgId"));
		bump(g);
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		d.addProperty("msgId", s(m, "msgId"));
		d.addProperty("sendTime", s(m, "sendTime"));
		return d;
	}

	/** The group (a blank groupId with userId: the 1:1 chat with that user) and all its messages, oldest first. */
	JsonObject messageList(Map<String, String> p, String openId) {
		String me = caller(openId);
		String gid = get(p, "groupId");
		if (gid.isEmpty()) {
			JsonObject single = singleGroup(me, need(p, "userId"));
			gid = single == null ? "" : s(single, "groupId");
		}
		JsonObject g = memberGroup(gid, me);
		JsonArray list = new JsonArray();
		for (JsonObject m : of("messages", gid)) {
			list.add(messageView(m, me));
		}
		JsonObject d = new JsonObject();
		d.add("group", groupView(g, me));
		d.add("list", list);
		return d;
	}

	// ---------------------------------------------------------------- files (openfile)

	JsonObject recentFiles(Map<String, String> p, String openId) {
		String me = network(p, caller(openId));
		JsonObject g = memberGroup(need(p, "groupId"), me);
		JsonArray unread = new JsonArray();
		JsonArray read = new JsonArray();
		for (JsonObject f : newestFirst(of("files", s(g, "groupId")))) {
			boolean seen = me.equals(s(f, "ownerId")) || has(f.getAsJsonArray("readBy"), me);
			(seen ? read : unread).add(fileView(f));
		}
		JsonObject d = new JsonObject();
		d.add("noReadFile", unread);
		d.add("readFile", read);
		return d;
	}

	JsonArray filesByType(Map<String, String> p, String openId) {
		String me = network(p, caller(openId));
		JsonObject g = memberGroup(need(p, "groupId"), me);
		int type = number(p, "type", -1);
		if (type != 0 && type != 1 && type != 4) {
			throw new Refusal("文件类型错误");
		}
		int page = Math.max(1, number(p, "page", 1));
		int size = Math.max(1, number(p, "pageSize", 20));
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject f : newestFirst(of("files", s(g, "groupId")))) {
			if (f.get("type").getAsInt() == type) {
				all.add(f);
			}
		}
		JsonArray d = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			d.add(fileView(all.get(i)));
		}
		return d;
	}

	/** The caller's own files, each file once (the newest share of it). */
	JsonArray myFiles(Map<String, String> p, String openId) {
		String me = network(p, caller(openId));
		Set<String> seen = new LinkedHashSet<String>();
		JsonArray d = new JsonArray();
		for (JsonObject f : newestFirst(list("files"))) {
			if (me.equals(s(f, "ownerId")) && seen.add(s(f, "fileId"))) {
				d.add(fileView(f));
			}
		}
		return d;
	}

	// ---------------------------------------------------------------- light-app callback

	/** The query string the sharing app appends to its link: a ticket for the target and company. */
	String lightAppCallback(Map<String, String> p) {
		String target = get(p, "groupId");
		if (target.isEmpty() || (group(target) == null && user(target) == null)) {
			throw new Refusal("分享对象不存在");
		}
		String eid = get(p, "eid");
		if (eid.isEmpty()) {
			throw new Refusal("企业号不能为空");
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((target + eid + get(p, "oId")).getBytes("UTF-8"));
			String ticket = String.format("%040x", new BigInteger(1, hash));
			return "ticket=" + ticket + "&groupId=" + URLEncoder.encode(target, "UTF-8") + "&eid=" + URLEncoder.encode(eid, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- views

	JsonObject person(JsonObject u) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "name", "jobTitle", "photoUrl", "photoId", "status", "hasOpened", "partnerType", "isPartJob"}) {
			o.add(k, u.get(k));
		}
		return o;
	}

	JsonObject groupView(JsonObject g, String me) {
		JsonObject o = new JsonObject();
		String gid = s(g, "groupId");
		o.addProperty("groupId", gid);
		JsonArray participant = new JsonArray();
		for (JsonElement m : g.getAsJsonArray("members")) {
			JsonObject u = user(m.getAsString());
			if (u != null && !m.getAsString().equals(me)) {
				participant.add(person(u));
			}
		}
		String name = s(g, "groupName");
		if (g.get("groupType").getAsInt() == 1 && participant.size() > 0) {
			name = s(participant.get(0).getAsJsonObject(), "name");
		}
		o.addProperty("groupName", name);
		o.addProperty("groupType", g.get("groupType").getAsInt());
		JsonObject status = g.getAsJsonObject("memberStatus");
		o.addProperty("status", status.has(me) ? status.get(me).getAsInt() : 0);
		List<JsonObject> msgs = of("messages", gid);
		int unread = 0;
		for (JsonObject m : msgs) {
			if (!me.equals(s(m, "fromUserId")) && !has(m.getAsJsonArray("readBy"), me)) {
				unread++;
			}
		}
		o.addProperty("unreadCount", unread);
		o.addProperty("headerUrl", s(g, "headerUrl"));
		o.add("managerIds", g.getAsJsonArray("managerIds").deepCopy());
		o.addProperty("isShutUp", g.get("isShutUp").getAsBoolean());
		String bulletin = "";
		long newest = Long.MIN_VALUE;
		for (JsonObject b : of("bulletins", gid)) {
			if (b.get("createDate").getAsLong() > newest) {
				newest = b.get("createDate").getAsLong();
				bulletin = s(b, "bulletin");
			}
		}
		o.addProperty("bulletin", bulletin);
		o.addProperty("manager", has(g.getAsJsonArray("managerIds"), me) ? 1 : 0);
		if (!msgs.isEmpty()) {
			JsonObject last = msgs.get(msgs.size() - 1);
			o.addProperty("lastMsgId", s(last, "msgId"));
			o.addProperty("lastMsgSendTime", s(last, "sendTime"));
			o.add("lastMsg", messageView(last, me));
		} else {
			o.addProperty("lastMsgId", "");
			o.addProperty("lastMsgSendTime", "");
		}
		o.add("participant", participant);
		return o;
	}

	JsonObject messageView(JsonObject m, String me) {
		JsonObject o = m.deepCopy();
		o.remove("readBy");
		o.addProperty("readStatus", me.equals(s(m, "fromUserId")) || has(m.getAsJsonArray("readBy"), me) ? 1 : 0);
		return o;
	}

	JsonObject fileView(JsonObject f) {
		JsonObject o = f.deepCopy();
		o.remove("readBy");
		JsonObject u = user(s(f, "ownerId"));
		o.addProperty("ownerName", u == null ? "" : s(u, "name"));
		return o;
	}

	// ---------------------------------------------------------------- helpers

	JsonObject user(String id) {
		return find("users", "id", id);
	}

	JsonObject group(String id) {
		return find("groups", "groupId", id);
	}

	private JsonObject find(String key, String idKey, String id) {
		for (JsonObject o : list(key)) {
			if (s(o, idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The objects of a top-level array, live. */
	List<JsonObject> list(String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : root.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The objects of a top-level array that belong to one group, in stored order. */
	private List<JsonObject> of(String key, String groupId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list(key)) {
			if (s(o, "groupId").equals(groupId)) {
				out.add(o);
			}
		}
		return out;
	}

	private void removeOf(String key, String groupId) {
		for (JsonObject o : of(key, groupId)) {
			root.getAsJsonArray(key).remove(o);
		}
	}

	private JsonObject mustUser(String id) {
		JsonObject u = user(id);
		if (u == null) {
			throw new Refusal("用户不存在");
		}
		return u;
	}

	private String caller(String openId) {
		if (openId.isEmpty() || user(openId) == null) {
			throw new Refusal("用户未登录");
		}
		return openId;
	}

	/** Checks the networkId a file request names against the caller's; returns the caller. */
	private String network(Map<String, String> p, String me) {
		String n = get(p, "networkId");
		if (!n.isEmpty() && !n.equals(s(user(me), "networkId"))) {
			throw new Refusal("工作圈不存在");
		}
		return me;
	}

	private JsonObject mustGroup(String id) {
		JsonObject g = group(id);
		if (g == null) {
			throw new Refusal("群组不存在");
		}
		return g;
	}

	private JsonObject memberGroup(String id, String me) {
		JsonObject g = mustGroup(id);
		if (!has(g.getAsJsonArray("members"), me)) {
			throw new Refusal("你不在该群组中");
		}
		return g;
	}

	private JsonObject managerGroup(String id, String me) {
		JsonObject g = memberGroup(id, me);
		if (!has(g.getAsJsonArray("managerIds"), me)) {
			throw new Refusal("只有管理员才能设置");
		}
		return g;
	}

	private JsonObject managers(JsonObject g) {
		JsonObject d = new JsonObject();
		d.addProperty("groupId", s(g, "groupId"));
		d.add("managerIds", g.getAsJsonArray("managerIds").deepCopy());
		return d;
	}

	/** The status bits all members share (the QR bit) are read from any member. */
	private int groupBits(JsonObject g) {
		int bits = 0;
		for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("memberStatus").entrySet()) {
			bits |= e.getValue().getAsInt();
		}
		return bits;
	}

	/** The group of a send: groupId, or else the 1:1 chat with toUserId (created when missing). */
	private JsonObject targetGroup(String me, String gid, String to) {
		if (!gid.isEmpty()) {
			return memberGroup(gid, me);
		}
		if (to.isEmpty()) {
			throw new Refusal("缺少参数groupId");
		}
		mustUser(to);
		if (to.equals(me)) {
			throw new Refusal("不能给自己发消息");
		}
		JsonObject single = singleGroup(me, to);
		return single != null ? single : newGroup(newId("g"), "", 1, Arrays.asList(me, to), Collections.<String>emptyList());
	}

	/** The 1:1 group of me and to, or null. */
	private JsonObject singleGroup(String me, String to) {
		for (JsonObject g : list("groups")) {
			JsonArray m = g.getAsJsonArray("members");
			if (g.get("groupType").getAsInt() == 1 && m.size() == 2 && has(m, me) && has(m, to)) {
				return g;
			}
		}
		return null;
	}

	/** The user's todo group (todo_<id>, groupType 3), created when missing. */
	private JsonObject todoGroup(String userId) {
		JsonObject g = group("todo_" + userId);
		if (g == null) {
			g = newGroup("todo_" + userId, "待办通知", 3, Collections.singletonList(userId),
					Collections.<String>emptyList());
		}
		bump(g);
		return g;
	}

	/** Stores a new group, push on for every member. */
	private JsonObject newGroup(String gid, String name, int type, List<String> members, List<String> managers) {
		JsonObject g = new JsonObject();
		g.addProperty("groupId", gid);
		g.addProperty("groupName", name);
		g.addProperty("groupType", type);
		g.addProperty("headerUrl", "");
		g.add("members", strings(members));
		g.add("managerIds", strings(managers));
		g.addProperty("isShutUp", false);
		JsonObject status = new JsonObject();
		for (String m : members) {
			status.addProperty(m, BIT_PUSH);
		}
		g.add("memberStatus", status);
		root.getAsJsonArray("groups").add(g);
		return g;
	}

	/**
	 * The caller's pending invitation: the todo message todoMsgId (in todoGroupId when given), or,
	 * when todoMsgId is blank, the pending one for groupId.
	 */
	private JsonObject invitation(String me, String msgId, String todoGroupId, String groupId) {
		JsonObject found = null;
		for (JsonObject m : of("messages", "todo_" + me)) {
			String value = m.getAsJsonArray("param").size() == 0 ? ""
					: s(m.getAsJsonArray("param").get(0).getAsJsonObject(), "value");
			boolean match = msgId.isEmpty() ? value.endsWith("groupId=" + groupId) && "undo".equals(s(m, "todoStatus"))
					: s(m, "msgId").equals(msgId);
			if (match && value.contains("acceptInviteAddGroupUser")) {
				found = m;
			}
		}
		if (found == null || (!todoGroupId.isEmpty() && !todoGroupId.equals(s(found, "groupId")))) {
			throw new Refusal(msgId.isEmpty() ? "没有该群组的邀请" : "待办消息不存在");
		}
		String value = s(found.getAsJsonArray("param").get(0).getAsJsonObject(), "value");
		if (groupId != null && !value.endsWith("groupId=" + groupId)) {
			throw new Refusal("邀请与群组不符");
		}
		if (!"undo".equals(s(found, "todoStatus"))) {
			throw new Refusal("该邀请已处理");
		}
		return found;
	}

	private JsonObject addMessage(JsonObject g, String from, int msgType, String content, JsonArray param, String msgId) {
		JsonObject m = new JsonObject();
		m.addProperty("msgId", msgId.isEmpty() || idUsed(msgId) ? newId("m") : msgId);
		m.addProperty("groupId", s(g, "groupId"));
		m.addProperty("fromUserId", from);
		m.addProperty("sendTime", format(System.currentTimeMillis()));
		m.addProperty("msgType", msgType);
		m.addProperty("content", content);
		m.add("param", param);
		m.add("readBy", strings(Collections.singletonList(from)));
		root.getAsJsonArray("messages").add(m);
		return m;
	}

	/** Adds a file to a group's files, read only by its owner; type -1 = from the extension. */
	private JsonObject addFile(JsonObject g, String owner, String fileId, String name, long length, int type) {
		for (JsonObject f : of("files", s(g, "groupId"))) {
			if (s(f, "fileId").equals(fileId)) {
				root.getAsJsonArray("files").remove(f);
			}
		}
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		if (type < 0) {
			type = ext.matches("docx?|xlsx?|pptx?|pdf|txt|wps") ? 0 : ext.matches("jpe?g|png|gif|bmp|webp") ? 1 : 4;
		}
		JsonObject f = new JsonObject();
		f.addProperty("fileId", fileId);
		f.addProperty("groupId", s(g, "groupId"));
		f.addProperty("fileName", name);
		f.addProperty("fileExt", ext);
		f.addProperty("length", length);
		f.addProperty("uploadDate", format(System.currentTimeMillis()));
		f.addProperty("ownerId", owner);
		f.addProperty("type", type);
		f.add("readBy", strings(Collections.singletonList(owner)));
		root.getAsJsonArray("files").add(f);
		return f;
	}

	/** The param of a send as a list of ATTACH objects: blank = [], one object = [it]. */
	private JsonArray params(String text) {
		JsonArray out = new JsonArray();
		if (text.trim().isEmpty() || text.trim().equals("null")) {
			return out;
		}
		JsonElement e;
		try {
			e = JsonParser.parseString(text);
		} catch (RuntimeException ex) {
			throw new Refusal("param格式错误");
		}
		JsonArray in = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		if (e.isJsonObject()) {
			in.add(e);
		}
		for (JsonElement a : in) {
			if (!a.isJsonObject()) {
				throw new Refusal("param格式错误");
			}
			JsonObject o = a.getAsJsonObject().deepCopy();
			if (!o.has("appid") && o.has("appId")) {
				o.add("appid", o.get("appId"));
			}
			if (!o.has("value") && o.has("webpageUrl")) {
				o.add("value", o.get("webpageUrl"));
			}
			if (!o.has("dateTime")) {
				o.addProperty("dateTime", format(System.currentTimeMillis()));
			}
			out.add(o);
		}
		return out;
	}

	private static void markRead(JsonObject m, String me) {
		if (!has(m.getAsJsonArray("readBy"), me)) {
			m.getAsJsonArray("readBy").add(me);
		}
	}

	/** Marks a group changed; stamps only grow, so a sync never misses a change. */
	private void bump(JsonObject g) {
		stamp = Math.max(System.currentTimeMillis(), stamp + 1);
		g.addProperty("updateTime", stamp);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> files) {
		List<JsonObject> out = new ArrayList<JsonObject>(files);
		Collections.reverse(out);
		Collections.sort(out, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return s(b, "uploadDate").compareTo(s(a, "uploadDate"));
			}
		});
		return out;
	}

	// friend-group tree

	private JsonObject rootGroup(String owner) {
		for (JsonObject fg : list("friendGroups")) {
			if (s(fg, "ownerId").equals(owner) && s(fg, "parentId").isEmpty()) {
				return fg;
			}
		}
		return newFriendGroup("", owner, "我的好友");
	}

	private JsonObject newFriendGroup(String parentId, String owner, String name) {
		JsonObject fg = new JsonObject();
		fg.addProperty("groupId", newId("fg"));
		fg.addProperty("parentId", parentId);
		fg.addProperty("ownerId", owner);
		fg.addProperty("groupName", name);
		fg.add("friends", new JsonArray());
		root.getAsJsonArray("friendGroups").add(fg);
		return fg;
	}

	/** A friend group of owner (any owner when owner is blank). */
	private JsonObject ownedFriendGroup(String id, String owner) {
		JsonObject fg = find("friendGroups", "groupId", id);
		if (fg == null || (!owner.isEmpty() && !owner.equals(s(fg, "ownerId")))) {
			throw new Refusal("分组不存在");
		}
		return fg;
	}

	private List<JsonObject> children(String parentId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject fg : list("friendGroups")) {
			if (s(fg, "parentId").equals(parentId)) {
				out.add(fg);
			}
		}
		return out;
	}

	private boolean siblingNamed(String parentId, String name, JsonObject except) {
		for (JsonObject c : children(parentId)) {
			if (c != except && s(c, "groupName").equals(name)) {
				return true;
			}
		}
		return false;
	}

	private void collectSubtree(JsonObject fg, List<JsonObject> out) {
		out.add(fg);
		for (JsonObject c : children(s(fg, "groupId"))) {
			collectSubtree(c, out);
		}
	}

	private Set<String> subtreeFriends(JsonObject fg) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		collectSubtree(fg, all);
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonObject g : all) {
			for (JsonElement id : g.getAsJsonArray("friends")) {
				ids.add(id.getAsString());
			}
		}
		return ids;
	}

	private int level(JsonObject fg) {
		int level = 1;
		for (JsonObject g = fg; !s(g, "parentId").isEmpty(); g = find("friendGroups", "groupId", s(g, "parentId"))) {
			level++;
		}
		return level;
	}

	private boolean isFriend(String owner, String friend) {
		for (JsonObject fg : list("friendGroups")) {
			if (s(fg, "ownerId").equals(owner) && has(fg.getAsJsonArray("friends"), friend)) {
				return true;
			}
		}
		return false;
	}

	/** An employee (not a partner) of the company eid. */
	private static boolean internal(JsonObject u, String eid) {
		return u != null && s(u, "open_eid").equals(eid) && u.get("partnerType").getAsInt() == 0;
	}

	private static JsonObject rows(int resultRow, String msg) {
		JsonObject d = new JsonObject();
		d.addProperty("resultRow", resultRow);
		d.addProperty("msg", msg);
		return d;
	}

	private String newId(String prefix) {
		String id;
		do {
			id = prefix + (++seq);
		} while (idUsed(id));
		return id;
	}

	private boolean idUsed(String id) {
		for (String key : new String[] {"users", "friendGroups", "groups", "messages", "bulletins", "files"}) {
			for (JsonObject o : list(key)) {
				if (id.equals(s(o, "id")) || id.equals(s(o, "msgId")) || id.equals(s(o, "fileId"))
						|| (!key.equals("messages") && !key.equals("files") && !key.equals("bulletins") && id.equals(s(o, "groupId")))) {
					return true;
				}
			}
		}
		return false;
	}

	// primitive helpers

	static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String need(Map<String, String> p, String key) {
		String v = get(p, key);
		if (v.isEmpty()) {
			throw new Refusal("缺少参数" + key);
		}
		return v;
	}

	private static int number(Map<String, String> p, String key, int fallback) {
		String v = get(p, key);
		if (v.isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Refusal(key + "格式错误");
		}
	}

	private static boolean flag(String v, String key) {
		if (v.equals("1") || v.equalsIgnoreCase("true")) {
			return true;
		}
		if (v.equals("0") || v.equalsIgnoreCase("false")) {
			return false;
		}
		throw new Refusal(key + "格式错误");
	}

	/** Ids of a comma list, trimmed, blanks and repeats left out. */
	private static List<String> ids(String csv) {
		Set<String> out = new LinkedHashSet<String>();
		for (String id : csv.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return new ArrayList<String>(out);
	}

	private static boolean has(JsonArray a, String v) {
		return a.contains(new JsonPrimitive(v));
	}

	private static boolean drop(JsonArray a, String v) {
		boolean any = false;
		while (a.remove(new JsonPrimitive(v))) {
			any = true;
		}
		return any;
	}

	private static JsonArray strings(Iterable<String> values) {
		JsonArray a = new JsonArray();
		for (String v : values) {
			a.add(v);
		}
		return a;
	}

	static String format(long ms) {
		return new SimpleDateFormat(TIME).format(new Date(ms));
	}

	static long parseTime(String text) {
		try {
			return new SimpleDateFormat(TIME).parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time in data file: " + text);
		}
	}
}
