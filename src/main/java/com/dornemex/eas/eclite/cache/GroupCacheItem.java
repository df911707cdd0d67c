/*
 * Maps one cached group to a row. Each public field named in genCOLS becomes a column of the same
 * name, with a type chosen from the field's Java type.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 会话（群组）表，一个 groupId 一行
 */
public class GroupCacheItem extends Store {

	public static final GroupCacheItem DUMY = new GroupCacheItem();

	public String groupId;
	public String groupName;
	public int groupType;
	public int status;
	public int unreadCount;
	public String headerUrl;
	public String managerIds;
	public String isShutUp;
	public String bulletin;
	public int manager;
	public int partnerType;
	public String lastMsgId;
	public String lastMsgSendTime;
	public String lastMsgContent;
	/**
	 * Cache.cacheGroup does not copy stickFlag, so an update keeps the row's existing value and a
	 * new row starts at 0.
	 */
	public int stickFlag;
	public String lastChangedTime;
	public String fccdUrl;
	public String fccdContent;
	public String isShowFccd;

	@Override
	public String[] genCOLS() {
		// This order fixes the CREATE TABLE text that Store builds, so reordering or renaming
		// columns changes that text.
		return new String[] { "rid", "groupId", "groupName", "groupType", "status", "unreadCount", "headerUrl",
				"managerIds", "isShutUp", "bulletin", "manager", "partnerType", "lastMsgId", "lastMsgSendTime",
				"lastMsgContent", "stickFlag", "lastChangedTime", "fccdUrl", "fccdContent", "isShowFccd" };
	}
}
