/*
 * Process-wide cache of the signed-in user. get builds the object from UserPrefs and keeps it only
 * once id is non-blank, so calls made before sign-in read the prefs again each time. clear drops
 * the cached object.
 */
package com.dornemex.eas.eclite.model;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.data.prefs.UserPrefs;

/**
 * 当前登录用户。登录（不在本代码中）把用户信息留在 UserPrefs，这里从那里恢复
 */
public class Me {

	/**
	 * Read and written only inside the synchronized get and clear, so the class lock guards it.
	 */
	private static Me instance;

	public String id;
	public String userId;
	public String oId;
	public String open_eid;
	public String name;
	public String photoId;
	public String photoUrl;
	/**
	 * get never fills this; it stays null until a caller sets it.
	 */
	public Bitmap logoBitmap;

	public static synchronized Me get() {
		if (instance != null) {
			return instance;
		}
		Me me = new Me();
		me.id = UserPrefs.getString("id");
		me.userId = UserPrefs.getString("userId");
		me.oId = UserPrefs.getString("oId");
		me.open_eid = UserPrefs.getString("open_eid");
		me.name = UserPrefs.getString("name");
		me.photoId = UserPrefs.getString("photoId");
		me.photoUrl = UserPrefs.getString("photoUrl");
		// 未登录时不保留，登录后下次 get() 再读
		if (!StringUtils.isBlank(me.id)) {
			instance = me;
		}
		return me;
	}

	/** 退出登录时丢掉 */
	public static synchronized void clear() {
		instance = null;
	}

	public String getUserId() {
		return userId;
	}
}
