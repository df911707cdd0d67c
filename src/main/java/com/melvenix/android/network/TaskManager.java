package com.melvenix.android.network;

/**
 * Entry point for background tasks; hands out the shared engine manager.
 */
public class TaskManager {
	private static final TaskManager INSTANCE = new TaskManager();

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		return INSTANCE;
	}

	public EngineMgr getConcurrentEngineManager() {
		return EngineMgr.SHARED;
	}
}
