/*
 * One cached person per id. Store writes the boolean isPartTimeJob as INTEGER 1 or 0 and reads any
 * non-zero value back as true.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 人员表，一个 id 一行
 */
public class PersonCacheItem extends Store {

	public static final PersonCacheItem DUMY = new PersonCacheItem();

	public String id;
	public String name;
	public String jobTitle;
	public String photoId;
	public String photoUrl;
	public int status;
	public int hasOpened;
	public int partnerType;
	public boolean isPartTimeJob;

	@Override
	public String[] genCOLS() {
		return new String[] { "rid", "id", "name", "jobTitle", "photoId", "photoUrl", "status", "hasOpened",
				"partnerType", "isPartTimeJob" };
	}
}
