/*
 * Parses one file object of a JSON reply into public fields. Two entries count as equal when their
 * fileId matches.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * 群文件（服务器 FILE 对象）
 */
public class KdDocInfos {

	public String fileId;
	public String fileName;
	public String fileExt;
	// 字节数
	public long length;
	// "yyyy-MM-dd HH:mm:ss"
	public String uploadDate;
	public String ownerName;
	// 0 文档，1 图片，4 其他
	public int type;
	// 由列表页按未读/已读设置
	public boolean isRead;

	/**
	 * The opt readers return an empty string or 0 for absent keys, so construction never fails on
	 * missing fields.
	 */
	public KdDocInfos(JSONObject obj) {
		fileId = obj.optString("fileId");
		fileName = obj.optString("fileName");
		fileExt = obj.optString("fileExt");
		length = obj.optLong("length");
		uploadDate = obj.optString("uploadDate");
		ownerName = obj.optString("ownerName");
		type = obj.optInt("type");
	}

	// fileId 相同即同一文件
	@Override
	public boolean equals(Object o) {
		// fileId is filled by optString in the constructor, which yields a non-null string. equals
		// and hashCode rely on that.
		return o instanceof KdDocInfos && fileId.equals(((KdDocInfos) o).fileId);
	}

	@Override
	public int hashCode() {
		return fileId.hashCode();
	}
}
