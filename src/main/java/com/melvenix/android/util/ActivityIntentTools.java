/*
 * Starts app screens with a right-to-left slide and tells whether this app owns the top running
 * task. Each starter calls overridePendingTransition right after starting the screen, which is
 * where the animation takes effect. isClientTopActivy asks ActivityManager for the top task only
 * and compares that task's package with the context's package.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;

import java.util.List;

/**
 * 页面跳转
 */
public class ActivityIntentTools {

	// 打开个人资料
	public static void gotoPersonInfoActivity(Activity activity, PersonDetail person) {
		// A null person or a blank id starts nothing, so the profile screen is never opened
		// without a userId extra.
		if (person == null || StringUtils.isBlank(person.id)) {
			return;
		}
		Intent intent = new Intent(activity, XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", person.id);
		intent.putExtra("header", person);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 打开页面，当前页面不关闭
	public static void gotoActivityNotFinish(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public static void gotoActivityForResultWithBundle(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 最上面任务的顶部页面是否属于本应用（应用是否在前台）
	 */
	public static boolean isClientTopActivy(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// One task is enough because only the top one is compared. A null or empty list, or a task
		// with no top activity, counts as not in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && context.getPackageName().equals(top.getPackageName());
	}
}
