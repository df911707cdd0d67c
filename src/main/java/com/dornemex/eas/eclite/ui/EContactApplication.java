/*
 * Keeps the application Context in a static field once onCreate runs, so code without a Context
 * can reach it, and holds a flag that activities set when resumed or paused.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存应用 Context，记录是否有页面在前台
 */
public class EContactApplication extends Application {

	private static Context appContext;

	/**
	 * volatile so a write on one thread is seen by reads on others.
	 */
	private static volatile boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
