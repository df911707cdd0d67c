/*
 * Keeps one process-wide SQLite database and a registry of Store types whose tables are built or
 * migrated when that database opens. Registering a store records its column array in COLS_MAPPER
 * and appends it to regedStores; the private constructor clears that registry, registers the
 * default cache-item stores plus any extra ones, then builds DBOpenHelper from DB_PATH, DB_NAME
 * and DB_VERSION and opens a writable and a read-only handle. The static insert, update, delete
 * and query helpers all work on getInstance().db, and query results are mapped back into fresh
 * Store instances by reflection. DBOpenHelper.onCreate runs each registered store's create SQL,
 * while onUpgrade rebuilds any table whose create SQL changed, keeping the columns both versions
 * share, then applies version-gated fixes.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ChatBottomMenuItem;
import com.dornemex.eas.eclite.cache.ContactTypeCacheItem;
import com.dornemex.eas.eclite.cache.DepartmentTypeCacheItem;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 将数据库相关操作封装起来
 */
public class StoreManager {
	/**
	 * Created lazily by getInstance, replaced by init, and set to null by cleanup and reset, so
	 * the next getInstance builds a new manager and reopens the database.
	 */
	private static StoreManager instance;

	/**
	 * Registration order is kept; onCreate and onUpgrade walk this list to create or migrate
	 * tables, so a store must be here before the database first opens.
	 */
	static List<Store> regedStores = new ArrayList<Store>();

	/**
	 * createTable runs DDL only for these stores, against the already-open writable handle.
	 */
	static List<Store> addStores = new ArrayList<Store>();

	/**
	 * Upper bound for the GroupCacheItem column checks in onUpgrade; the version handed to
	 * SQLiteOpenHelper is DB_VERSION, not this value.
	 */
	public static final int DB_CURRENT_VERSION = 108;

	public static final String TAG = "StoreManager";

	/**
	 * DB_NAME, DB_PATH and DB_VERSION are read only when the helper is built, so changing them
	 * later has no effect on an open database.
	 */
	public static String DB_NAME = "appdb";

	public static String DB_PATH = "";

	public static int DB_VERSION = 2;// 数据库版本

	/**
	 * Maps a store name to the array from genCOLS; registering the same name again replaces the
	 * array, while regedStores keeps both entries.
	 */
	static HashMap<String, String[]> COLS_MAPPER = new HashMap<String, String[]>();

	private SQLiteDatabase db;

	private SQLiteDatabase dbReadOnly;

	private DBOpenHelper dbOpenHelper;

	/**
	 * The first call builds the manager with the application context and opens the database inside
	 * the lock.
	 */
	public static StoreManager getInstance() {
		synchronized (StoreManager.class) {
			if (instance == null) {
				instance = new StoreManager(AndroidUtils.appCtx());
			}
		}
		return instance;
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static String[] getCOLS(String storeName) {
		return COLS_MAPPER.get(storeName);
	}

	/**
	 * The instance is replaced without the lock used in getInstance; the old one's databases are
	 * closed first. Extra stores are registered by the constructor after its clear(), before the
	 * database opens, so onCreate/onUpgrade see them.
	 */
	public static void init(Context ctx, Store... stores) {
		reset();
		instance = new StoreManager(ctx, stores);
	}

	public static void regStores(Store... stores) {
		for (Store s : stores) {
			regStore(s);
		}
	}

	public static void regStore(Store s) {
		COLS_MAPPER.put(s.getStoreName(), s.genCOLS());
		regedStores.add(s);
	}

	/**
	 * The store is also registered, so it takes part in onCreate/onUpgrade as well as createTable.
	 */
	public static void addStore(Store s) {
		addStores.add(s);
		regStore(s);
	}

	public static void clear() {
		COLS_MAPPER.clear();
		regedStores.clear();
		addStores.clear();
	}

	public static void dbName(String dbName) {
		DB_NAME = dbName;
	}

	public static void dbVersion(int version) {
		DB_VERSION = version;
	}

	public static void dbPath(String path) {
		DB_PATH = path;
	}

	public static SQLiteDatabase db() {
		return getInstance().getDb();
	}

	/**
	 * Called at the end of both onCreate and onUpgrade with the open database; its body does
	 * nothing here.
	 */
	protected static void initDB(Context context, DBOpenHelper dbHelper, SQLiteDatabase db) {

	}

	/**
	 * Matches when the table's stored CREATE text contains the column name anywhere, so checking
	 * "fccdUrl" would also be true if only a column such as "fccdUrlOld" existed; any error is
	 * logged and yields false.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
	{
		boolean result = false;
		Cursor cursor = null;
		try{
			String sql = "select * from sqlite_master where name = ? and sql like ?" ;
			cursor = db.rawQuery(sql, new String[]{tableName,"%" + columnName + "%"});
			if(cursor != null && cursor.moveToFirst())
			{
				result = true;
			}
		}catch (Exception e) {
			Log.e(TAG, "checkColumnExists..." + e.getMessage());
		}finally
		{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * clear() wipes every earlier registration, including stores from addStore. The default stores,
	 * then the given ones, are registered before the database opens, so onCreate/onUpgrade see them.
	 */
	private StoreManager(Context context, Store... stores) {
		clear();
		regStores(DraftCacheItem.DUMY, GroupCacheItem.DUMY, MsgCacheItem.DUMY, ParticipantCacheItem.DUMY,
				PersonCacheItem.DUMY, InviteCacheItem.DUMY, PublicGroupCacheItem.DUMY, MsgAttachCacheItem.DUMY,
				NewColleaguesCacheItem.DUMY, LocalAppCacheItem.DUMY, PortalAppCacheItem.DUMY,
				PublicAccountCacheItem.DUMY, ContactTypeCacheItem.DUMY, DepartmentTypeCacheItem.DUMY,
				TodoMsgStatusCacheItem.DUMY, MsgUnreadCacheItem.DUMY, TagRingCacheItem.DUMY, TagCacheItem.DUMY, ChatBottomMenuItem.DUMY);
		regStores(stores);
		initDBOpenHelper(context);
		establishDb();
	}

	/**
	 * cleanup closes both open handles and nulls the static instance before establishDb reopens
	 * them through the new helper; when called from the constructor, instance has not been
	 * assigned yet.
	 */
	public void initDBOpenHelper(Context context) {
		// The helper is built from the current DB_PATH, DB_NAME and DB_VERSION, so dbPath()/
		// dbName()/dbVersion() must be called before the manager is created to take effect.
		dbOpenHelper = new DBOpenHelper(context, DB_PATH, DB_NAME, DB_VERSION);
		cleanup();
		establishDb();
	}

	/**
	 * Opening the writable handle is what makes SQLiteOpenHelper run onCreate or onUpgrade; each
	 * handle is opened only while its field is null.
	 */
	private void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
		if (dbReadOnly == null) {
			dbReadOnly = dbOpenHelper.getReadableDatabase();
		}
	}

    /**
     * 关闭数据库，并重置StoreManager
     */
	public void cleanup() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		if (dbReadOnly != null && dbReadOnly.isOpen()) {
			dbReadOnly.close();
			dbReadOnly = null;
		}
		instance = null;
	}

	/**
	 * Reopens through the helper if cleanup or reset closed the handles earlier.
	 */
	public SQLiteDatabase getDb() {
		establishDb();
		return db;
	}

	public SQLiteDatabase getReadOnlyDb() {
		establishDb();
		return dbReadOnly;
	}

	public static void insertAll(Store[] all) throws Exception {
		for (Store store : all) {
			insert(store);
		}
	}

	public static void insertAll(List<? extends Store> all) throws Exception {
		for (Store store : all) {
			insert(store);
		}
	}

	/**
	 * A store with blank create SQL stops the whole loop, and the first SQLException also ends it
	 * after being logged, leaving later stores without tables.
	 */
	public static void createTable() {
		try {
			for (Store s : addStores) {
				String ddl = s.getCreateSQL();
				if (StringUtils.isBlank(ddl)) {
					return;
				}
				LogUtil.i(TAG, ddl);
				getInstance().db.execSQL(ddl);
				String postCreatSQL = s.getPostCreatSQL();
				if (!StringUtils.isBlank(postCreatSQL)) {
					LogUtil.i(TAG, postCreatSQL);
					getInstance().db.execSQL(postCreatSQL);
				}
			}
		} catch (SQLException e) {
			LogUtil.e(TAG, "appdb create error:", e);
		}
	}

	/**
	 * SQLiteDatabase.insert returns -1 when the row cannot be inserted, so rid is -1 after a
	 * failed insert.
	 */
	public static void insert(Store store) throws Exception {
		store.rid = getInstance().db.insert(store.getStoreName(), null, store.getValues());
	}

	public static void update(Store store) throws Exception {
		// Rows are matched by rid alone, so a store whose rid was never set or came back -1
		// updates nothing.
		getInstance().db.update(store.getStoreName(), store.getValues(), "rid=" + store.rid, null);
	}

	public static void delete(Store store) throws Exception {
		getInstance().db.delete(store.getStoreName(), "rid=" + store.rid, null);
	}

	public static void deleteAll(Store store) throws Exception {
		getInstance().db.delete(store.getStoreName(), null, null);
	}

	/**
	 * A null condition deletes every row in the store's table.
	 */
	public static void deleteByCondition(Store store, String conditionStr) {
		getInstance().db.delete(store.getStoreName(), conditionStr, null);
	}

	public static void execSQL(String sql, Object[] bindArgs) {
		getInstance().db.execSQL(sql, bindArgs);
	}

	/**
	 * Each row becomes a map from column name to value: with types null every value is read as a
	 * string, otherwise types[j] picks the reader for column j, so it needs one entry per result
	 * column. Two columns with the same name leave only the later value, and an empty result gives
	 * an empty list.
	 */
	public static <T> List<Map<String, T>> rawQuery(String sql, String[] selectionArgs, int[] types) {
		List<Map<String, T>> datas = new LinkedList<Map<String, T>>();
		Cursor c = null;
		try {
			c = getInstance().db.rawQuery(sql, selectionArgs);
			final int numRows = c.getCount();
			c.moveToFirst();
			Map<String, T> data = null;
			for (int i = 0; i < numRows; i++) {
				data = new HashMap<String, T>();
				for (int j = 0; j < c.getColumnCount(); j++) {
					if (types == null) {
						data.put(c.getColumnName(j), (T) c.getString(j));
					} else {
						data.put(c.getColumnName(j), (T) Store.getColFromCursor(c, j, types[j]));
					}
				}
				datas.add(data);
				c.moveToNext();
			}

		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return datas;
	}

	public static List<Map<String, String>> rawQuery(String sql, String[] selectionArgs) {
		return rawQuery(sql, selectionArgs, null);
	}

	/**
	 * Reads the first column of the first row, so the query must return at least one row; the
	 * cursor is closed even when reading throws.
	 */
	public static int count(String sql, String[] selectionArgs) {
		Cursor c = null;
		try {
			c = getInstance().db.rawQuery(sql, selectionArgs);
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * Returns the first match for that rid, or null when no row matches.
	 */
	public static <T extends Store> T findUnique(T s, Long rid) throws Exception {
		return findUniqueByCondition(s, "rid=?", new String[] { String.valueOf(rid) });
	}

	public static <T extends Store> T findUniqueByCondition(T s, String selections, String[] selectionArgs)
			throws Exception {
		List<T> dl = StoreManager.findByConditions(s, selections, selectionArgs);
		return dl.isEmpty() ? null : dl.get(0);
	}

	public static <T extends Store> List<T> findAll(T store) throws Exception {
		return findByConditions(store, null, null, null);
	}

	public static <T extends Store> List<T> findAll(T store, String orderBy) throws Exception {
		return findByConditions(store, null, null, orderBy);
	}

	public static <T extends Store> List<T> findByConditions(T store, String selections, String[] selectionArgs)
			throws Exception {
		return findByConditions(store, selections, selectionArgs, null);
	}

	/**
	 * A SQLException is logged and rethrown as a plain Exception carrying its message; the cursor
	 * is closed only after cursor2stores has copied every row.
	 */
	public static <T extends Store> List<T> findByConditions(T store, String selections, String[] selectionArgs,
			String orderBy) throws Exception {
		Cursor c = null;
		try {
			c = getInstance().db.query(store.getStoreName(), store.getCOLS(), selections, selectionArgs, null, null,
					orderBy);
			return cursor2stores(store, c);
		} catch (SQLException e) {
			LogUtil.v(TAG, store.getStoreName(), e);
			throw new Exception("Query data error,caused:" + e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * Each row becomes a new instance of the template's class through its no-arg constructor, and
	 * setValues reads the cursor's current row; with zero rows the list is empty.
	 */
	private static <T extends Store> List<T> cursor2stores(T store, Cursor c) throws Exception {
		LinkedList<T> ret = new LinkedList<T>();
		final int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; i++) {
			T bean = (T) store.getClass().newInstance();
			bean.setValues(c);
			c.moveToNext();
			ret.add(bean);
		}
		return ret;
	}

	/**
	 * close the databases and drop the instance
	 */
	public static void reset() {
		if(instance!=null){
			if(instance.db != null && instance.db.isOpen()){
				instance.db.close();
				instance.db = null;
			}
			if(instance.dbReadOnly != null && instance.dbReadOnly.isOpen()){
				instance.dbReadOnly.close();
				instance.dbReadOnly = null;
			}
			instance = null;		
		}
	}

	public static class DBOpenHelper extends SQLiteOpenHelper {

		private Context context;

		public DBOpenHelper(Context context, String path, String dbName, int version) {
			// With a blank path only the bare name is passed, so SQLiteOpenHelper places the file
			// in the app's default database directory; otherwise path and name are joined.
			super(context, StringUtils.isBlank(path) ? dbName : new File(path, dbName).getPath(), null, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			{
				// The saved group fetch time for the current account is blanked so group data is
				// requested again after a fresh database.
				ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
						"group_last_fetch_time", "");// 清除上次请求群组的时间
			}
			Cache.cacheLastUpdatePersonInfoUpdateTime("");
			try {
				for (Store s : regedStores) {
					String ddl = s.getCreateSQL();
					// A blank create SQL returns from onCreate entirely: stores after it get no
					// table and initDB is skipped.
					if (StringUtils.isBlank(ddl)) {
						return;
					}
					LogUtil.i(TAG, ddl);
					db.execSQL(ddl);
					String postCreatSQL = s.getPostCreatSQL();
					if (!StringUtils.isBlank(postCreatSQL)) {
						LogUtil.i(TAG, postCreatSQL);
						db.execSQL(postCreatSQL);
					}
				}
				initDB(this.context, this, db);
			} catch (SQLException e) {
				LogUtil.e(TAG, "appdb create error:", e);
			}
		}

		private void insert(Store store, SQLiteDatabase db) throws Exception {
			store.rid = db.insert(store.getStoreName(), null, store.getValues());
		}

		public void insertAll(List<? extends Store> all, SQLiteDatabase db) throws Exception {
			for (Store store : all) {
				insert(store, db);
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			{
				ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
						"group_last_fetch_time", "");// 清除上次请求群组的时间
			}

			Cache.cacheLastUpdatePersonInfoUpdateTime("");

			// Schemas saved at a version below 86 also get the cached group fetch time cleared.
			if (db.getVersion() < 86) {
				Cache.clearGroupLastFetchTime();
			}

			LogUtil.i(TAG, "db update  " + "oldversion:" + oldVersion + "   newversion:" + newVersion);
			Cursor cursor = null;
			Map<String, String> tbl = new HashMap<String, String>();
			try {
				// Collects every existing table's name and its saved CREATE text, keyed by name,
				// for the comparison below.
				cursor = db.rawQuery("select name, sql from sqlite_master where type=?", new String[] { "table" });
				cursor.moveToFirst();
				int numRows = cursor.getCount();
				for (int i = 0; i < numRows; i++) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String sql = cursor.getString(cursor.getColumnIndex("sql"));
					tbl.put(name, sql);
					cursor.moveToNext();
				}

			} catch (Exception e) {
				LogUtil.v(TAG, e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			for (Store s : regedStores) {
				boolean isNewTable = false;
				if (tbl.containsKey(s.getStoreName())) {
					// An exact text comparison, so any difference in spacing or case between
					// getCreateSQL and the saved statement triggers a rebuild.
					if (s.getCreateSQL().equals(tbl.get(s.getStoreName()))) {
						LogUtil.i(TAG, s.getStoreName() + " not need update");
						continue;
					}
				} else {
					isNewTable = true;
				}

				boolean flag = false;

				// An existing table is renamed to name_tmp so its rows can be copied; if the
				// rename fails the table is dropped instead, its data is lost and flag stays
				// false.
				if (!isNewTable) {
					try {
						db.execSQL("ALTER TABLE " + s.getStoreName() + " RENAME TO " + s.getStoreName() + "_tmp");
						flag = true;
						LogUtil.i(TAG, "move " + s.getStoreName() + " to tmptable");
					} catch (Exception e) {
						LogUtil.i(TAG, "DROP TABLE IF EXISTS " + s.getStoreName());
						db.execSQL("DROP TABLE IF EXISTS " + s.getStoreName());
					}
				}
				String ddl = s.getCreateSQL();
				LogUtil.i(TAG, ddl);
				db.execSQL(ddl);

				if (flag) {
					Set<String> newColNames = new HashSet<String>();
					try {
						// Column names come from the cursor even when the table has no rows, so
						// the freshly created table's columns are known.
						cursor = db.rawQuery("select * from " + s.getStoreName() + " limit 1", new String[] {});
						cursor.moveToFirst();
						String[] newColName = cursor.getColumnNames();
						for (String s1 : newColName) {
							newColNames.add(s1.toLowerCase(Locale.US));
						}
					} catch (Exception e) {
						LogUtil.v(TAG, e.getMessage(), e);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
					// Builds the shared column list in the old table's order, lowercased: old
					// (rid, name, age) and new (rid, name, nick) give "rid,name".
					String selects = "";
					try {
						cursor = db.rawQuery("select * from " + s.getStoreName() + "_tmp limit 1", new String[] {});
						cursor.moveToFirst();
						String[] colName = cursor.getColumnNames();

						for (String s1 : colName) {
							s1 = s1.toLowerCase(Locale.US);
							if (newColNames.contains(s1)) {
								if (selects.length() > 0) {
									selects += ",";
								}
								selects += s1;
							}
						}

					} catch (Exception e) {
						LogUtil.v(TAG, e.getMessage(), e);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}

					// With no shared columns nothing is copied, and the old rows disappear when
					// name_tmp is dropped.
					if (selects.length() > 0) {
						LogUtil.i(TAG, "move " + s.getStoreName() + " data");
						db.execSQL("insert into " + s.getStoreName() + " (" + selects + ") select " + selects
								+ " from " + s.getStoreName() + "_tmp");
					}

					db.execSQL("DROP TABLE IF EXISTS " + s.getStoreName() + "_tmp");
					LogUtil.i(TAG, "DROP " + s.getStoreName() + " tmptable");
				}

				// Post-create SQL runs for new and rebuilt tables alike, after any data copy.
				String postCreatSQL = s.getPostCreatSQL();
				if (!StringUtils.isBlank(postCreatSQL)) {
					LogUtil.i(TAG, postCreatSQL);
					db.execSQL(postCreatSQL);
				}
			}

			// The version-gated fixes run after every table has been rebuilt, so they see the
			// current schema.
			if (oldVersion < 34) {
				String sql = "update GroupCacheItem set lastChangedTime = lastMsgSendTime";
				db.execSQL(sql);
			}

			if (oldVersion < 36) {
				ECUtils.clearPersonIndex();
			}

			if(oldVersion < 55){
				String sql = "update GroupCacheItem set stickFlag=10 where groupType=8";
				db.execSQL(sql);
			}
			
			// With DB_CURRENT_VERSION at 108, this block runs on any upgrade from an older version
			// and adds each missing GroupCacheItem column as VARCHAR.
			if(oldVersion < DB_CURRENT_VERSION){

				boolean bulletinFlag = checkColumnExists(db, "GroupCacheItem", "bulletin");
				if(!bulletinFlag){
					String sql = "ALTER TABLE GroupCacheItem ADD COLUMN bulletin VARCHAR";
					db.execSQL(sql);
					Log.e(TAG, "bulletin");
				}

				boolean isShutUpFlag = checkColumnExists(db, "GroupCacheItem", "isShutUp");
				if(!isShutUpFlag){
					String sql = "ALTER TABLE GroupCacheItem ADD COLUMN isShutUp VARCHAR";
					db.execSQL(sql);
					Log.e(TAG, "isShutUp");
				}

				boolean fccdUrlFlag = checkColumnExists(db, "GroupCacheItem", "fccdUrl");
				if(!fccdUrlFlag){
					String sql = "ALTER TABLE GroupCacheItem ADD COLUMN fccdUrl VARCHAR";
					db.execSQL(sql);
					Log.e(TAG, "fccdUrl");
				}

				boolean fccdContentFlag = checkColumnExists(db, "GroupCacheItem", "fccdContent");
				if(!fccdContentFlag){
					String sql = "ALTER TABLE GroupCacheItem ADD COLUMN fccdContent VARCHAR";
					db.execSQL(sql);
					Log.e(TAG, "fccdContent");
				}

				boolean isShowFccd = checkColumnExists(db, "GroupCacheItem", "isShowFccd");
				if(!isShowFccd){
					String sql = "ALTER TABLE GroupCacheItem ADD COLUMN isShowFccd VARCHAR";
					db.execSQL(sql);
					Log.e(TAG, "isShowFccd");
				}

			}

			initDB(this.context, this, db);
		}
	}
}
