/*
 * Small helpers for activity state and a TextView's compound drawables. A null activity counts as
 * finishing.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.widget.TextView;

/**
 * 页面和控件的小工具
 */
public class ActivityUtils {

	public static boolean isActivityFinishing(Activity activity) {
		return activity == null || activity.isFinishing();
	}

	// 文字左边加图标
	public static void setTextViewDrawableLeft(TextView textView, int drawableRes) {
		// Passing 0 for the other three sides also removes any top, right or bottom drawable.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
	}

	public static void cleanTextViewDrawable(TextView textView) {
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
}
