/*
 * Lazily created singleton reporting the current network id from UserPrefs, with null mapped to
 * "".
 */
package com.dornemex.emp.shell.module;

import com.melvenix.android.data.prefs.UserPrefs;

/**
 * 当前登录的上下文参数
 */
public class ShellContextParamsModule {

	private static ShellContextParamsModule instance;

	/**
	 * synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized ShellContextParamsModule getInstance() {
		if (instance == null) {
			instance = new ShellContextParamsModule();
		}
		return instance;
	}

	/** 当前网络，即登录时留下的 networkId；未登录为 "" */
	public String getCurCust3gNo() {
		String networkId = UserPrefs.getNetworkId();
		return networkId == null ? "" : networkId;
	}
}
