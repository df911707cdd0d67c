package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地库的静态入口：会话、成员、人员、消息和待办状态
 */
public class Cache {

	private static final String TAG = "Cache";

	/**
	 * Shared Gson that turns a message's attachment list into JSON text for MsgCacheItem.param and
	 * back again.
	 */
	private static final Gson gson = new Gson();

	// ---- 会话 ----

	/** 会话及其成员，未缓存时为 null */
	public static Group loadGroup(String groupId) {
		if (groupId == null) {
			return null;
		}
		try {
			// GroupCacheItem.DUMY only names the table and its columns for the lookup; at most one
			// row is expected per groupId.
			GroupCacheItem row = StoreManager.findUniqueByCondition(GroupCacheItem.DUMY, "groupId=?",
					new String[] { groupId });
			if (row == null) {
				return null;
			}
			Group g = new Group();
			g.groupId = row.groupId;
			g.groupName = row.groupName;
			g.groupType = row.groupType;
			g.status = row.status;
			g.unreadCount = row.unreadCount;
			g.headerUrl = row.headerUrl;
			g.managerIds = row.managerIds;
			g.isShutUp = row.isShutUp;
			g.bulletin = row.bulletin;
			g.manager = row.manager;
			g.partnerType = row.partnerType;
			g.lastMsgId = row.lastMsgId;
			g.lastMsgSendTime = row.lastMsgSendTime;
			g.lastMsgContent = row.lastMsgContent;
			g.fccdUrl = row.fccdUrl;
			g.fccdContent = row.fccdContent;
			g.isShowFccd = row.isShowFccd;
			// updateGroupParticipant numbers members 0, 1, 2 in the order it was given, so sorting
			// by orderNo restores the original member order.
			List<ParticipantCacheItem> members = StoreManager.findByConditions(ParticipantCacheItem.DUMY,
					"groupId=?", new String[] { groupId }, "orderNo");
			for (ParticipantCacheItem m : members) {
				PersonDetail p = getPersonDetail(m.personId);
				// A member with no person row still appears, as a bare PersonDetail holding only
				// its id, so the member count matches the participant table.
				if (p == null) {
					p = new PersonDetail();
					p.id = m.personId;
				}
				g.paticipant.add(p);
			}
			return g;
		} catch (Exception e) {
			LogUtil.e(TAG, "loadGroup " + groupId, e);
			return null;
		}
	}

	/** 按 groupId 新增或更新；paticipant 不为 null 时同时替换成员 */
	public static void cacheGroup(Group g) {
		// groupId is the lookup key, so a blank one is ignored; without it the row could never be
		// found again.
		if (g == null || StringUtils.isBlank(g.groupId)) {
			return;
		}
		try {
			GroupCacheItem row = StoreManager.findUniqueByCondition(GroupCacheItem.DUMY, "groupId=?",
					new String[] { g.groupId });
			boolean isNew = row == null;
			if (isNew) {
				row = new GroupCacheItem();
			}
			row.groupId = g.groupId;
			row.groupName = g.groupName;
			row.groupType = g.groupType;
			row.status = g.status;
			row.unreadCount = g.unreadCount;
			row.headerUrl = g.headerUrl;
			row.managerIds = g.managerIds;
			row.isShutUp = g.isShutUp;
			row.bulletin = g.bulletin;
			row.manager = g.manager;
			row.partnerType = g.partnerType;
			row.lastMsgId = g.lastMsgId;
			row.lastMsgSendTime = g.lastMsgSendTime;
			row.lastMsgContent = g.lastMsgContent;
			// lastChangedTime is set to the last message's send time on every write.
			row.lastChangedTime = g.lastMsgSendTime;
			row.fccdUrl = g.fccdUrl;
			row.fccdContent = g.fccdContent;
			row.isShowFccd = g.isShowFccd;
			if (isNew) {
				StoreManager.insert(row);
			} else {
				StoreManager.update(row);
			}
			// A null member list leaves the stored members untouched, while an empty list removes
			// all of them.
			if (g.paticipant != null) {
				ParticipantCacheItem.updateGroupParticipant(g.groupId, g.paticipant);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "cacheGroup " + g.groupId, e);
		}
	}

	/** 与 userId 的单聊：groupType 1 且唯一成员是他 */
	public static String getSingleGroupid(String userId) {
		if (StringUtils.isBlank(userId)) {
			return null;
		}
		// Matches a groupType 1 group that has userId as a participant and exactly one participant
		// row in total. There is no ORDER BY, so if several groups match, the first row returned
		// is not fixed.
		List<Map<String, String>> rows = StoreManager.rawQuery("select g.groupId from GroupCacheItem g"
				+ " where g.groupType=1"
				+ " and exists (select 1 from ParticipantCacheItem p where p.groupId=g.groupId and p.personId=?)"
				+ " and (select count(*) from ParticipantCacheItem p where p.groupId=g.groupId)=1",
				new String[] { userId });
		return rows.isEmpty() ? null : rows.get(0).get("groupId");
	}

	// ---- 人员 ----

	/** 未缓存时为 null */
	public static PersonDetail getPersonDetail(String id) {
		if (id == null) {
			return null;
		}
		try {
			PersonCacheItem row = StoreManager.findUniqueByCondition(PersonCacheItem.DUMY, "id=?",
					new String[] { id });
			if (row == null) {
				return null;
			}
			PersonDetail p = new PersonDetail();
			p.id = row.id;
			p.name = row.name;
			p.jobTitle = row.jobTitle;
			p.photoId = row.photoId;
			p.photoUrl = row.photoUrl;
			p.status = row.status;
			p.hasOpened = row.hasOpened;
			p.partnerType = row.partnerType;
			p.isPartTimeJob = row.isPartTimeJob;
			return p;
		} catch (Exception e) {
			LogUtil.e(TAG, "getPersonDetail " + id, e);
			return null;
		}
	}

	public static void cachePersonDetail(PersonDetail p) {
		// id is the row key; without it nothing is written.
		if (p == null || p.id == null) {
			return;
		}
		try {
			PersonCacheItem row = StoreManager.findUniqueByCondition(PersonCacheItem.DUMY, "id=?",
					new String[] { p.id });
			boolean isNew = row == null;
			if (isNew) {
				row = new PersonCacheItem();
			}
			row.id = p.id;
			row.name = p.name;
			row.jobTitle = p.jobTitle;
			row.photoId = p.photoId;
			row.photoUrl = p.photoUrl;
			row.status = p.status;
			row.hasOpened = p.hasOpened;
			row.partnerType = p.partnerType;
			row.isPartTimeJob = p.isPartTimeJob;
			if (isNew) {
				StoreManager.insert(row);
			} else {
				StoreManager.update(row);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "cachePersonDetail " + p.id, e);
		}
	}

	// ---- 消息 ----

	/** 按 msgId 新增或更新消息；待办消息同时保存其状态 */
	public static void cacheMessage(String groupId, RecMessageItem item) {
		if (item == null || item.msgId == null) {
			return;
		}
		// A non-blank groupId argument replaces the item's own groupId on the passed object
		// itself, so the caller sees the change.
		if (!StringUtils.isBlank(groupId)) {
			item.groupId = groupId;
		}
		try {
			MsgCacheItem row = StoreManager.findUniqueByCondition(MsgCacheItem.DUMY, "msgId=?",
					new String[] { item.msgId });
			boolean isNew = row == null;
			if (isNew) {
				row = new MsgCacheItem();
			}
			row.msgId = item.msgId;
			row.groupId = item.groupId;
			row.fromUserId = item.fromUserId;
			row.sendTime = item.sendTime;
			row.msgType = item.msgType;
			row.content = item.content;
			// A null attachment list is stored as null, and loadMessages reads that back as an
			// empty list.
			row.param = item.param == null ? null : gson.toJson(item.param);
			// 已读不会变回未读
			row.readStatus = Math.max(row.readStatus, item.readStatus);
			if (isNew) {
				StoreManager.insert(row);
			} else {
				StoreManager.update(row);
			}
			if (item.msgType == 10 || !StringUtils.isBlank(item.todoStatus)) {
				cacheTodoStatus(item);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "cacheMessage " + item.msgId, e);
		}
	}

	/**
	 * 保存消息的待办状态并放回 item.mTodoStatusItem。已读不会变回未读；本地已处理（非 undo）的状态不被服务端的
	 * undo 覆盖
	 */
	public static void cacheTodoStatus(RecMessageItem item) {
		if (item == null || item.msgId == null) {
			return;
		}
		try {
			TodoMsgStatusCacheItem row = StoreManager.findUniqueByCondition(TodoMsgStatusCacheItem.DUMY,
					"msgId=?", new String[] { item.msgId });
			boolean isNew = row == null;
			if (isNew) {
				row = new TodoMsgStatusCacheItem();
				row.msgId = item.msgId;
			}
			TodoMsgStatusCacheItem cur = item.mTodoStatusItem;
			String status = item.todoStatus;
			if (cur != null) {
				row.readStatus = Math.max(row.readStatus, cur.readStatus);
				if (!StringUtils.isBlank(cur.todoStatus)) {
					status = cur.todoStatus;
				}
			}
			row.readStatus = Math.max(row.readStatus, item.readStatus);
			// The stored status is replaced unless the incoming one is undo and the stored one is
			// already something else. For example, stored done plus incoming undo keeps done,
			// stored undo plus incoming done gives done, and stored empty plus incoming undo gives
			// undo. A blank incoming status never overwrites.
			if (!StringUtils.isBlank(status) && (StringUtils.isBlank(row.todoStatus) || "undo".equals(row.todoStatus)
					|| !"undo".equals(status))) {
				row.todoStatus = status;
			}
			if (isNew) {
				StoreManager.insert(row);
			} else {
				StoreManager.update(row);
			}
			// From now on the item points at the saved row, so the next merge starts from the
			// stored values.
			item.mTodoStatusItem = row;
		} catch (Exception e) {
			LogUtil.e(TAG, "cacheTodoStatus " + item.msgId, e);
		}
	}

	/** 会话的本地消息，旧的在前，每条带上待办状态 */
	public static List<RecMessageItem> loadMessages(String groupId) {
		// Never returns null: a null groupId or an empty cache gives an empty list, and a failure
		// partway returns the items built so far.
		List<RecMessageItem> list = new ArrayList<RecMessageItem>();
		if (groupId == null) {
			return list;
		}
		try {
			// sendTime is a VARCHAR column, so the sort is textual. rid breaks ties, so messages
			// with the same send time keep their insert order.
			List<MsgCacheItem> rows = StoreManager.findByConditions(MsgCacheItem.DUMY, "groupId=?",
					new String[] { groupId }, "sendTime, rid");
			for (MsgCacheItem row : rows) {
				RecMessageItem item = new RecMessageItem();
				item.msgId = row.msgId;
				item.groupId = row.groupId;
				item.fromUserId = row.fromUserId;
				item.sendTime = row.sendTime;
				item.msgType = row.msgType;
				item.content = row.content;
				item.readStatus = row.readStatus;
				item.param = row.param == null ? new ArrayList<MessageAttach>()
						: gson.<List<MessageAttach>> fromJson(row.param, new TypeToken<List<MessageAttach>>() {
						}.getType());
				TodoMsgStatusCacheItem status = StoreManager.findUniqueByCondition(TodoMsgStatusCacheItem.DUMY,
						"msgId=?", new String[] { row.msgId });
				if (status == null) {
					status = new TodoMsgStatusCacheItem();
					status.msgId = row.msgId;
					status.readStatus = row.readStatus;
				}
				item.mTodoStatusItem = status;
				item.todoStatus = status.todoStatus;
				list.add(item);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "loadMessages " + groupId, e);
		}
		return list;
	}

	// ---- 同步时间（只写 SharedPreferences：StoreManager 建库时会调用，不能反过来用 StoreManager） ----

	public static void cacheLastUpdatePersonInfoUpdateTime(String time) {
		// The key sits under the current account value from getCurCust3gNo, so each account keeps
		// its own time.
		ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
				"person_last_update_time", time);
	}

	public static void clearGroupLastFetchTime() {
		// Writes an empty string rather than removing the key.
		ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
				"group_last_fetch_time", "");
	}
}
