/*
 * Contact record that GroupListResponse.persons builds from each participant object. logoBitmap is
 * transient, so serialization skips it.
 */
package com.dornemex.eas.eclite.model;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.controller.HeaderController;

/**
 * 人员信息
 */
public class PersonDetail implements HeaderController.Header {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String photoId;
	public String photoUrl;
	public String jobTitle;
	public int status;
	// 1 已激活，0 未激活，-1 已注销
	public int hasOpened;
	public boolean isPartTimeJob;
	// 1 为商务伙伴
	public int partnerType;
	public transient Bitmap logoBitmap;

	public boolean hasOpened() {
		// Only a positive value counts: 1 gives true, while 0 and -1 give false.
		return hasOpened > 0;
	}
}
