/*
 * Holds one object in a process-wide slot so screens can hand data to each other. Each put
 * replaces the previous value, and reading does not clear it.
 */
package com.melvenix.android.util;

/**
 * 页面之间传递放不进 Intent 的数据（如选中的人员列表）
 */
public class IntentExtraData {

	private static final IntentExtraData instance = new IntentExtraData();

	private volatile Object extra;

	private IntentExtraData() {
	}

	public static IntentExtraData getInstance() {
		return instance;
	}

	public Object getExtra() {
		return extra;
	}

	public void putExtra(Object extra) {
		this.extra = extra;
	}
}
