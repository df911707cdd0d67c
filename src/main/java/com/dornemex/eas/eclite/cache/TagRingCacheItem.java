/*
 * Declares a table with rid and one text column; callers hand DUMY to the store to name it.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 标签提醒：这里只需要它的表，存一列文本
 */
public class TagRingCacheItem extends Store {

	public static final TagRingCacheItem DUMY = new TagRingCacheItem();

	public String content;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "content" };
	}
}
