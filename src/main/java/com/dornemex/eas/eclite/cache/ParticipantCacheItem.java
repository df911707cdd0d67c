/*
 * Rows linking groups to people. updateGroupParticipant rewrites a group's membership in one
 * transaction. It removes the old rows, inserts the new ones in list order with orderNo counting
 * from 0, and saves each person to the person table.
 */
package com.dornemex.eas.eclite.cache;

import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;

/**
 * 会话成员表：groupId 与 personId 的对应，orderNo 保持成员顺序
 */
public class ParticipantCacheItem extends Store {

	public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

	public String groupId;
	public String personId;
	public int orderNo;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "groupId", "personId", "orderNo" };
	}

	/** 用 persons 替换会话的成员，并缓存这些人员 */
	public static void updateGroupParticipant(String groupId, List<PersonDetail> persons) {
		if (groupId == null) {
			return;
		}
		SQLiteDatabase db = StoreManager.db();
		db.beginTransaction();
		try {
			// The delete and the inserts share the transaction. If anything throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, so the old
			// members stay.
			db.delete("ParticipantCacheItem", "groupId=?", new String[] { groupId });
			int order = 0;
			// A null list simply empties the group.
			if (persons != null) {
				for (PersonDetail p : persons) {
					// 缓存里找不到的人会是 null，跳过
					if (p == null || p.id == null) {
						continue;
					}
					ParticipantCacheItem item = new ParticipantCacheItem();
					item.groupId = groupId;
					item.personId = p.id;
					// Only kept entries are counted, so skipped nulls leave no gaps; for example,
					// [A, null, B] stores A at 0 and B at 1.
					item.orderNo = order++;
					StoreManager.insert(item);
					Cache.cachePersonDetail(p);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e("ParticipantCacheItem", "updateGroupParticipant " + groupId, e);
		} finally {
			db.endTransaction();
		}
	}
}
