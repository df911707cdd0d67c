/*
 * Base of every cached row type. Reflection over the public fields named in genCOLS builds the
 * CREATE TABLE text, fills ContentValues for writes and sets fields from a query cursor.
 * Subclasses expose a DUMY instance that callers pass when only the table is needed. getCOLS
 * prefers the column names StoreManager already holds for the table and falls back to genCOLS.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * 一张表的一行。表名是类名，列是 genCOLS() 给出的公有字段（第一列为 rid），
 * 字段类型决定列类型：String 为 VARCHAR，int/long/boolean 为 INTEGER。
 */
public abstract class Store {

	public static final int TYPE_STRING = 0;

	public static final int TYPE_INT = 1;

	public static final int TYPE_LONG = 2;

	/**
	 * getValues skips rid, so the database assigns it on insert through AUTOINCREMENT.
	 */
	public long rid;

	public String getStoreName() {
		return getClass().getSimpleName();
	}

	/** 列名，rid 在首位 */
	public abstract String[] genCOLS();

	public String[] getCOLS() {
		String[] cols = StoreManager.getCOLS(getStoreName());
		return cols != null ? cols : genCOLS();
	}

	/** 建表语句，与 sqlite_master.sql 逐字比较，所以由列定义稳定地生成 */
	public String getCreateSQL() {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(getStoreName())
				.append(" (rid INTEGER PRIMARY KEY AUTOINCREMENT");
		// For example, PersonCacheItem gives CREATE TABLE PersonCacheItem (rid INTEGER PRIMARY KEY
		// AUTOINCREMENT, id VARCHAR, name VARCHAR, ..., isPartTimeJob INTEGER). Every type other
		// than String becomes INTEGER.
		for (String col : genCOLS()) {
			if ("rid".equals(col)) {
				continue;
			}
			sb.append(", ").append(col).append(field(col).getType() == String.class ? " VARCHAR" : " INTEGER");
		}
		return sb.append(")").toString();
	}

	public String getPostCreatSQL() {
		return null;
	}

	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		try {
			for (String col : genCOLS()) {
				if ("rid".equals(col)) {
					continue;
				}
				Field f = field(col);
				Class<?> t = f.getType();
				if (t == String.class) {
					cv.put(col, (String) f.get(this));
				} else if (t == int.class) {
					cv.put(col, f.getInt(this));
				} else if (t == long.class) {
					cv.put(col, f.getLong(this));
				} else if (t == boolean.class) {
					// Booleans are stored as 1 or 0; fields of any other type are skipped without
					// error.
					cv.put(col, f.getBoolean(this) ? 1 : 0);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	public void setValues(Cursor c) throws Exception {
		// Each cursor column needs a public field of the same name, or field throws. A query that
		// selects extra or computed columns therefore cannot be loaded this way.
		for (int i = 0; i < c.getColumnCount(); i++) {
			Field f = field(c.getColumnName(i));
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(this, c.getString(i));
			} else if (t == int.class) {
				f.setInt(this, c.getInt(i));
			} else if (t == long.class) {
				f.setLong(this, c.getLong(i));
			} else if (t == boolean.class) {
				f.setBoolean(this, c.getInt(i) != 0);
			}
		}
	}

	/**
	 * Unlike setValues, this returns null for SQL NULL. Any type code other than TYPE_INT or
	 * TYPE_LONG is read as a String.
	 */
	public static Object getColFromCursor(Cursor c, int col, int type) {
		if (c.isNull(col)) {
			return null;
		}
		switch (type) {
		case TYPE_INT:
			return c.getInt(col);
		case TYPE_LONG:
			return c.getLong(col);
		default:
			return c.getString(col);
		}
	}

	private Field field(String col) {
		try {
			// getField finds public fields only, inherited ones included, which is how rid is
			// found on subclasses.
			return getClass().getField(col);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(getStoreName() + " has no column " + col);
		}
	}
}
