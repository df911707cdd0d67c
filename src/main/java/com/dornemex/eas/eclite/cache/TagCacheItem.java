/*
 * Declares a table with rid and one text column; DUMY names it in store lookups.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 标签：这里只需要它的表，存一列文本
 */
public class TagCacheItem extends Store {

	public static final TagCacheItem DUMY = new TagCacheItem();

	public String content;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "content" };
	}
}
