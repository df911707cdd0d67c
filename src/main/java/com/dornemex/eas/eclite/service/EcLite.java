/*
 * Conversation sync. sync sends the last stored update time for the current cust3gNo. On success
 * it saves the changed groups in one transaction, stores the unread total, records the reply's
 * updateTime for next time, then calls each type-2 listener. A failure is only logged and leaves
 * the stored time unchanged, so the next sync asks again from the same point.
 */
package com.dornemex.eas.eclite.service;

import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Count;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息服务：从服务端同步会话列表，存进本地库，再通知监听者
 */
public class EcLite {

	private static final String TAG = "EcLite";

	private static final String GROUP_LAST_FETCH_TIME = "group_last_fetch_time";

	/**
	 * Copy-on-write, so a listener added or removed during the callback loop does not break the
	 * iteration.
	 */
	private static final List<EcLiteMessageCallback> listeners = new CopyOnWriteArrayList<EcLiteMessageCallback>();

	public static void addListener(EcLiteMessageCallback cb) {
		if (cb != null && !listeners.contains(cb)) {
			listeners.add(cb);
		}
		// Every call starts a sync, even when the listener was already registered or is null.
		sync();
	}

	public static void removeListener(EcLiteMessageCallback cb) {
		listeners.remove(cb);
	}

	/** 取上次同步之后变化的会话 */
	public static void sync() {
		final String cust3gNo = ShellContextParamsModule.getInstance().getCurCust3gNo();
		GroupListRequest request = new GroupListRequest();
		// The time is stored per cust3gNo, so each account keeps its own sync point.
		request.setLastUpdateTime(ShellSPConfigModule.getInstance().getString(cust3gNo, GROUP_LAST_FETCH_TIME));
		NetInterface.doSimpleHttpRemoter(request, new GroupListResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (!r.isOk()) {
					LogUtil.e(TAG, "group list failed: " + r.getError());
					return;
				}
				GroupListResponse resp = (GroupListResponse) r;
				save(resp.getGroups());
				// 本地会话的未读总数，退到后台时设到桌面角标上
				Count count = new Count();
				// Summed over all cached groups, not only those in this reply.
				count.unreadCount = StoreManager.count("select sum(unreadCount) from GroupCacheItem", null);
				RuntimeConfig.setCount(count);
				// Written only after save returns, so a save that throws leaves the old time in
				// place and the same changes are fetched again.
				ShellSPConfigModule.getInstance().putString(cust3gNo, GROUP_LAST_FETCH_TIME, resp.getUpdateTime());
				for (EcLiteMessageCallback cb : listeners) {
					if (cb.getType() == 2) {
						cb.callback(resp);
					}
				}
			}
		});
	}

	// 会话、成员和每个会话的最后一条消息（含待办状态）
	private static void save(List<Group> groups) {
		if (groups == null) {
			return;
		}
		// One transaction for the whole batch: either every group and last message is stored or,
		// on an exception, none of them are.
		SQLiteDatabase db = StoreManager.db();
		db.beginTransaction();
		try {
			for (Group g : groups) {
				Cache.cacheGroup(g);
				if (g.lastMsg != null) {
					Cache.cacheMessage(g.groupId, g.lastMsg);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
