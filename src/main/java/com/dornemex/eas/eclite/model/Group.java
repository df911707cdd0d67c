/*
 * Conversation model filled from server JSON and the local store. The data sits in plain public
 * fields, and the helper methods decode two of them: status as a bit mask and managerIds as JSON
 * array text.
 */
package com.dornemex.eas.eclite.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话（单聊或群组）
 */
public class Group {

	public String groupId;
	public String groupName;
	// 1 单聊，2 多人群组，8 置顶类
	public int groupType;
	// 位：0x02 推送开，0x08 已收藏，0x80 二维码开
	public int status;
	public int unreadCount;
	public String headerUrl;
	public String notifyDesc;
	public int notifyType;
	public String mCallOrganizer;
	public String mcallCreator;
	public int mCallStatus;
	public long mCallStartTime;
	public String channelId;
	public int micDisable;
	public int fold;
	public String lastMsgId;
	public String lastMsgSendTime;
	public String lastMsgContent;
	public RecMessageItem lastMsg;
	public String menuStr;
	// JSON 数组文本，如 ["u1","u2"]
	public String managerIds;
	public int manager;
	public String bulletin;
	// "true" / "false"
	public String isShutUp;
	public String fccdUrl;
	public String isShowFccd;
	public String fccdContent;
	public int partnerType;
	// 成员（一般不含自己）
	public List<PersonDetail> paticipant = new ArrayList<PersonDetail>();

	/**
	 * Compares against Me.get().id, which is null or blank before sign-in. A null id gives false.
	 */
	public boolean isGroupManagerIsMe() {
		return isManager(Me.get().id);
	}

	public boolean isManager(String userId) {
		if (userId == null || managerIds == null) {
			return false;
		}
		// Parsed on every call, with nothing cached. Text that is not a JSON array is swallowed
		// and counts as no managers.
		try {
			JSONArray ids = new JSONArray(managerIds);
			for (int i = 0; i < ids.length(); i++) {
				if (userId.equals(ids.optString(i))) {
					return true;
				}
			}
		} catch (JSONException e) {
		}
		return false;
	}

	public boolean isEnablePush() {
		// For example, status 0x8A (0x80 | 0x08 | 0x02) makes all three checks true, while 0x08
		// alone makes only isCollected true.
		return (status & 0x02) != 0;
	}

	public boolean isCollected() {
		return (status & 0x08) != 0;
	}

	public boolean isEnableQr() {
		return (status & 0x80) != 0;
	}

	public boolean isExtGroup() {
		return isExtGroupByGroupId(groupId);
	}

	/** 外部群的 groupId 以 "_ext" 结尾 */
	public static boolean isExtGroupByGroupId(String groupId) {
		return groupId != null && groupId.endsWith("_ext");
	}
}
