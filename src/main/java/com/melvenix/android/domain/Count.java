/*
 * Holds an unread count and a token-expired flag that can only be set.
 */
package com.melvenix.android.domain;

/**
 * 未读计数和登录是否失效
 */
public class Count {

	// 未读消息数
	public long unreadCount;

	private boolean tokenExpired;

	public void setTokenExpired(boolean tokenExpired) {
		this.tokenExpired = tokenExpired;
	}
}
