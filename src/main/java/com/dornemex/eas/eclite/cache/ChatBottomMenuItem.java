/*
 * Declares a table with only rid and one text column; DUMY names the table when lookups pass it.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 会话底部菜单：这里只需要它的表，存一列文本
 */
public class ChatBottomMenuItem extends Store {

	public static final ChatBottomMenuItem DUMY = new ChatBottomMenuItem();

	public String content;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "content" };
	}
}
