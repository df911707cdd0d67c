/*
 * Builds Notification.Builder objects with common fields preset and returns them unbuilt, so
 * callers can add more settings before calling build(). The three overloads differ only in how
 * many fields they set: the small icon alone, the icon plus ticker text and time, or those plus
 * title, text and a content PendingIntent.
 */
package com.brivotra;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotifyUtils {
	/***
	 * 返回Notification.Builder对象
	 * 
	 * @param mContext
	 *            当前Context
	 * @param iconId
	 *            显示的图标Id
	 * @param tickerText
	 *            通知栏要显示的内容
	 * @param when
	 *            提示信息出现的时间
	 * @param title
	 *            通知展开后的显示的主題
	 * @param contentText
	 *            通知展开后的字幕内容
	 * @param pendingIntent
	 *            点击通知之后，需要跳转到哪个Activity或者Broadcast
	 */
	public static Notification.Builder getNotifycationBuilder(Context mContext,
			int iconId, String tickerText, long when, String title,
			String contentText, PendingIntent pendingIntent) {
		Notification.Builder mBuilder = new Notification.Builder(
				mContext);
		mBuilder.setSmallIcon(iconId);
		mBuilder.setTicker(tickerText);
		mBuilder.setWhen(when);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(contentText);
		mBuilder.setContentIntent(pendingIntent);

		return mBuilder;
	}

	public static Notification.Builder getNotifycationBuilder(Context mContext,
			int iconId, String tickerText, long when) {
		Notification.Builder mBuilder = new Notification.Builder(
				mContext);
		mBuilder.setSmallIcon(iconId);
		mBuilder.setTicker(tickerText);
		mBuilder.setWhen(when);

		return mBuilder;
	}
	/**
	 * Sets only the small icon, the one field Android requires, since it rejects a notification
	 * posted without one.
	 */
	public static Notification.Builder getNotifycationBuilder(Context mContext,
			int iconId) {
		Notification.Builder mBuilder = new Notification.Builder(
				mContext);
		mBuilder.setSmallIcon(iconId);
		return mBuilder;
	}
}
