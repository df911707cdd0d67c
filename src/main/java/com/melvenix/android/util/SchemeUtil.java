/*
 * Opens a to-do's link. A non-empty url goes to whichever app handles ACTION_VIEW for it; with no
 * url, the calendar app is launched through a main selector intent. appId, title and msg only feed
 * the debug log.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 打开待办里的链接：有地址用浏览器等打开，没有地址打开系统日历
 */
public class SchemeUtil {

	public static void gotoLightAppOrScheme(Context context, String url, String appId, String appName,
			String title, RecMessageItem msg) {
		Intent intent;
		if (!TextUtils.isEmpty(url)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
		}
		// Starting an activity from a context that is not an Activity needs NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Log.d("SchemeUtil", "open " + appId + " " + title + " msg " + (msg == null ? "" : msg.msgId));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the intent, the toast names appName, or 该链接 when appName is
			// empty.
			String name = TextUtils.isEmpty(appName) ? "该链接" : appName;
			ToastUtils.showMessage(context, "没有可以打开" + name + "的应用");
		}
	}
}
