/*
 * Clears the app's message notification from the status bar by cancelling its fixed id through the
 * system notification service.
 */
package com.melvenix.android.ui.push;

import android.app.NotificationManager;
import android.content.Context;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * 替身：代替推送服务的通知管理，只负责清掉应用在状态栏上的消息通知。
 */
public class NotificationManagerUtil {

	// 应用的消息通知 id
	private static final int NOTIFICATION_ID = 1;

	public static void cancelIconOnStatus() {
		NotificationManager nm = (NotificationManager) EContactApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an id that is not showing has no effect.
		nm.cancel(NOTIFICATION_ID);
	}
}
