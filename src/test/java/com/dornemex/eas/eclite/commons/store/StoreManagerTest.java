/*
 * Runs the local SQLite store against app start-up and the server sync. The tests check that every
 * registered store gets a table and round-trips through insert, update, find and delete, and that
 * Cache keeps groups with their members and messages. They also check that StartActivity's sync
 * fills the store and that listeners added to EcLite get group-list responses by their type.
 * Further tests show an older database file being upgraded column by column, and rawQuery and the
 * Group JSON deserializer applying their null, type and clamping rules.
 */
package com.dornemex.eas.eclite.commons.store;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.desrializer.GroupDeserializerFromJson;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.client.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class StoreManagerTest extends AppTestCase {

	@Test
	public void firstStartCreatesTablesAndStoreRoundTrips() throws Exception {
		// group_concat joins every table name in sqlite_master into one comma-separated string,
		// read back under the alias n.
		String tables = StoreManager.rawQuery("select group_concat(name) n from sqlite_master where type='table'", null).get(0).get("n");
		// The count of registered stores is fixed here, so adding or removing a store means
		// changing this number.
		assertEquals(19, StoreManager.regedStores.size());
		for (Store s : StoreManager.regedStores) {
			// A comma is appended on both sides so that a name which only begins another does not
			// match: with tables "GroupCacheItem,PersonCacheItem" a store named "Group" would look
			// for "Group," and fail.
			assertTrue(s.getStoreName(), (tables + ",").contains(s.getStoreName() + ","));
		}
		PersonCacheItem p = new PersonCacheItem();
		p.id = "p1";
		p.name = "张三";
		StoreManager.insert(p);
		p.name = "李四";
		StoreManager.update(p);
		// The lookup by p.rid relies on insert having written the new row id back into the object.
		assertEquals("李四", StoreManager.findUnique(PersonCacheItem.DUMY, p.rid).name);
		StoreManager.delete(p);
		// After delete the condition lookup gives null rather than throwing.
		assertNull(StoreManager.findUniqueByCondition(PersonCacheItem.DUMY, "id=?", new String[] { "p1" }));

		Group g = new Group();
		g.groupId = "g9";
		g.groupName = "测试群";
		PersonDetail m = new PersonDetail();
		m.id = "u9";
		m.name = "王五";
		g.paticipant.add(m);
		// cacheGroup stores the group together with its participant list, and loadGroup below
		// rebuilds both, so the member's name comes back from the stored participants.
		Cache.cacheGroup(g);
		RecMessageItem msg = new RecMessageItem();
		msg.msgId = "m9";
		msg.content = "你好";
		Cache.cacheMessage("g9", msg);
		assertEquals("测试群", Cache.loadGroup("g9").groupName);
		assertEquals("王五", Cache.loadGroup("g9").paticipant.get(0).name);
		assertEquals("你好", Cache.loadMessages("g9").get(0).content);
	}

	@Test
	public void syncAtStartAndForListenersStoresGroups() throws Exception {
		// Setting up StartActivity starts the sync; the condition given to waitFor holds once
		// group g2001 has reached the store.
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Cache.loadGroup("g2001") != null;
			}
		});
		Group g = Cache.loadGroup("g2001");
		assertEquals(3, g.paticipant.size());
		assertEquals("李娜", g.paticipant.get(0).name);
		assertEquals("测试用例今晚补齐", Cache.loadMessages("g2001").get(0).content);
		assertEquals("undo", Cache.loadMessages("todo_u1001").get(0).mTodoStatusItem.todoStatus);
		// The unread total kept in RuntimeConfig comes from the synced data, three here.
		assertEquals(3, RuntimeConfig.getUnreadMessage());

		UpdateGroupNameRequest rename = new UpdateGroupNameRequest();
		rename.setGroupId("g2001");
		rename.setGroupName("新名字");
		// The rename reaches the server first, so the listeners added next see it in a later
		// group-list response.
		HttpRemoter.doRemote(rename, new UpdateGroupNameResponse());
		final List<Response> lists = new ArrayList<Response>(), others = new ArrayList<Response>();
		// Responses are routed by listener type: the type 2 listener collects group lists, and the
		// type 1 listener is expected to get nothing in this exchange.
		EcLiteMessageCallback groups = callback(2, lists), messages = callback(1, others);
		EcLite.addListener(groups);
		EcLite.addListener(messages);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return lists.size() == 2;
				}
			});
		} finally {
			// EcLite's listeners are registered statically, so both are removed even when the wait
			// fails, which keeps them out of later tests.
			EcLite.removeListener(groups);
			EcLite.removeListener(messages);
		}
		assertEquals(0, others.size());
		// The second group-list response carries only the renamed group, one entry, not the whole
		// list.
		List<Group> changed = ((GroupListResponse) lists.get(1)).getGroups();
		assertEquals(1, changed.size());
		assertEquals("新名字", changed.get(0).groupName);
		assertEquals("新名字", Cache.loadGroup("g2001").groupName);
	}

	@Test
	public void upgradeCopiesKeptColumnsAndAddsNewOnes() throws Exception {
		// The file is written at version 1 before any StoreManager call in this test, so the next
		// StoreManager call meets an older schema and upgrades it.
		File f = context().getDatabasePath(StoreManager.DB_NAME);
		f.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
		// The old table has a column, gone, that the current schema lacks, and it lacks several
		// columns the current schema has.
		old.execSQL("CREATE TABLE GroupCacheItem (rid INTEGER PRIMARY KEY AUTOINCREMENT, groupId VARCHAR,"
				+ " groupName VARCHAR, groupType INTEGER, lastMsgSendTime VARCHAR, gone VARCHAR)");
		old.execSQL("insert into GroupCacheItem (groupId, groupName, groupType, lastMsgSendTime, gone)"
				+ " values ('g1', '老群', 8, '2024-01-01 10:00:00', 'x')");
		old.setVersion(1);
		old.close();

		GroupCacheItem row = StoreManager.findUniqueByCondition(GroupCacheItem.DUMY, "groupId=?", new String[] { "g1" });
		assertEquals("老群", row.groupName);
		// The upgrade copies rows instead of recreating them, so the existing rid of 1 survives.
		assertEquals(1, row.rid);
		// The old lastMsgSendTime value shows up in lastChangedTime, while stickFlag and bulletin
		// take the values the upgraded schema gives them, 10 and null here.
		assertEquals("2024-01-01 10:00:00", row.lastChangedTime);
		assertEquals(10, row.stickFlag);
		assertNull(row.bulletin);
		Map<String, String> cols = StoreManager.rawQuery("select * from GroupCacheItem", null).get(0);
		// Columns the current schema no longer declares are dropped, and its new columns are
		// added.
		assertFalse(cols.containsKey("gone"));
		assertTrue(cols.keySet().toString(), cols.keySet().containsAll(java.util.Arrays.asList(
				"bulletin", "isShutUp", "fccdUrl", "fccdContent", "isShowFccd")));
		// Stores that had no table in the old file get an empty one.
		assertEquals(0, StoreManager.count("select count(*) from PersonCacheItem", null));

		// checkColumnExists is private and static, so it is reached by reflection and invoked with
		// a null receiver.
		Method check = StoreManager.class.getDeclaredMethod("checkColumnExists", SQLiteDatabase.class, String.class, String.class);
		check.setAccessible(true);
		SQLiteDatabase db = StoreManager.db();
		assertEquals(true, check.invoke(null, db, "GroupCacheItem", "isShowFccd"));
		assertEquals(false, check.invoke(null, db, "GroupCacheItem", "gone"));
		assertEquals(false, check.invoke(null, db, "PersonCacheItem", "bulletin"));
		db.close();
		// On a closed database the check answers false instead of throwing.
		assertEquals(false, check.invoke(null, db, "GroupCacheItem", "isShowFccd"));
	}

	@Test
	public void rawQueryReadsStringsOrTypes() {
		// The number is bound as an int and content as SQL NULL.
		StoreManager.execSQL("insert into MsgCacheItem (msgId, msgType, content) values (?, ?, ?)", new Object[] { "m1", 7, null });
		String sql = "select msgId, msgType, content from MsgCacheItem where msgId=?";
		// Without type codes every column comes back as a string, a number as its text and NULL as
		// null.
		Map<String, String> plain = StoreManager.rawQuery(sql, new String[] { "m1" }).get(0);
		assertEquals("7", plain.get("msgType"));
		assertNull(plain.get("content"));
		// The type codes follow the select list in order: TYPE_LONG yields a Long 7, and a NULL
		// column stays null whatever its code.
		Map<String, Object> typed = StoreManager.<Object> rawQuery(sql, new String[] { "m1" },
				new int[] { Store.TYPE_STRING, Store.TYPE_LONG, Store.TYPE_INT }).get(0);
		assertEquals("m1", typed.get("msgId"));
		assertEquals(7L, typed.get("msgType"));
		assertNull(typed.get("content"));
		// A query with no matching row gives an empty list, not null.
		assertTrue(StoreManager.rawQuery(sql, new String[] { "none" }).isEmpty());
	}

	@Test
	public void deserializerNullAndClampRules() {
		Gson gson = new GsonBuilder().registerTypeAdapter(Group.class, new GroupDeserializerFromJson()).create();
		// Gson reads the string leniently, so unquoted keys and single-quoted values are accepted.
		Group g = gson.fromJson("{groupId:null, groupName:null, unreadCount:-4, lastMsgId:'a', lastMsg:null,"
				+ " managerIds:['u1'], isShutUp:true, fold:true, bulletin:null}", Group.class);
		assertNull(g.groupId);
		// A null groupId stays null, but a null groupName becomes an empty string, and a negative
		// unreadCount of -4 is raised to 0.
		assertEquals("", g.groupName);
		assertEquals(0, g.unreadCount);
		assertEquals("a", g.lastMsgId);
		// managerIds keeps the array as its JSON text, isShutUp keeps the boolean as the string
		// "true", and fold turns true into 1.
		assertEquals("[\"u1\"]", g.managerIds);
		assertEquals("true", g.isShutUp);
		assertEquals(1, g.fold);
		assertNull(g.bulletin);
		g = gson.fromJson("{mcallStatus:1, param:{mcallStatus:2}, lastMsgId:'a',"
				+ " lastMsg:{msgId:'m', sendTime:'t', content:'c'}}", Group.class);
		// The mcallStatus inside param, 2, wins over the top-level 1, and the lastMsg object
		// replaces lastMsgId 'a' with its own msgId 'm'.
		assertEquals(2, g.mCallStatus);
		assertEquals("m", g.lastMsgId);
		assertEquals("c", g.lastMsgContent);
		// JSON null where a number or text is read: left as absent, the group still decodes
		g = gson.fromJson("{groupId:'g1', manager:null, param:{notifyDesc:null, notifyType:null}}", Group.class);
		assertEquals("g1", g.groupId);
		// A null manager reads as 0.
		assertEquals(0, g.manager);
	}

	/** A store of an app's own, given to init on a first install: its table is there to use. */
	public static class NoteCacheItem extends Store {
		public String content;

		@Override
		public String[] genCOLS() {
			// rid is listed with content, matching the rid key that the other stores' tables
			// carry.
			return new String[] { "rid", "content" };
		}
	}

	@Test
	public void initCreatesTablesOfExtraStores() throws Exception {
		// Stores passed to init besides the registered ones get a table too, so the insert that
		// follows has a table to write to.
		StoreManager.init(context(), new NoteCacheItem());
		NoteCacheItem n = new NoteCacheItem();
		n.content = "便签";
		StoreManager.insert(n);
		// findAll returns rows typed as the store given to it, so the field can be read directly.
		assertEquals("便签", StoreManager.findAll(new NoteCacheItem()).get(0).content);
	}

	/**
	 * Builds a listener that reports the given type to EcLite and adds every response it is called
	 * with to got.
	 */
	private static EcLiteMessageCallback callback(final int type, final List<Response> got) {
		return new EcLiteMessageCallback() {
			public void callback(Response r) {
				got.add(r);
			}

			public int getType() {
				return type;
			}
		};
	}
}
