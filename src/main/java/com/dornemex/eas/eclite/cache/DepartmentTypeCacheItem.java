/*
 * Declares a table with rid and one text column; callers pass DUMY whenever only the table is
 * needed.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 部门分类：这里只需要它的表，存一列文本
 */
public class DepartmentTypeCacheItem extends Store {

	public static final DepartmentTypeCacheItem DUMY = new DepartmentTypeCacheItem();

	public String content;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "content" };
	}
}
