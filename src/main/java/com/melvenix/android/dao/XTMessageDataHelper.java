/*
 * Removes a conversation's locally stored messages, participants and group row, and re-caches
 * updated group data. The constructors keep no state, so any instance behaves the same.
 */
package com.melvenix.android.dao;

import android.content.Context;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 会话数据在本地库中的删除和更新
 */
public class XTMessageDataHelper {

	public XTMessageDataHelper(Context context) {
	}

	// 调用方传 type 0（会话）或 4；两者都落在同一个本地库，所以不区分
	public XTMessageDataHelper(Context context, int type, Object extra) {
	}

	/** 删除会话、成员和消息 */
	public void deleteByGroupId(String groupId) {
		// A null id is ignored.
		if (groupId == null) {
			return;
		}
		// Any exception is logged, not rethrown. Deletes that already ran stay done.
		try {
			String[] args = new String[] { groupId };
			MsgCacheItem.delMessage(groupId);
			StoreManager.db().delete("ParticipantCacheItem", "groupId=?", args);
			StoreManager.db().delete("GroupCacheItem", "groupId=?", args);
		} catch (Exception e) {
			LogUtil.e("XTMessageDataHelper", "deleteByGroupId " + groupId, e);
		}
	}

	/**
	 * Hands the group straight to the shared cache.
	 */
	public void update(Group group) {
		Cache.cacheGroup(group);
	}
}
