/*
 * Singleton over the "shell_config" SharedPreferences file, storing each value under cust3gNo +
 * "_" + key so different networks keep separate settings.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 按网络（cust3gNo）区分的配置，存在 SharedPreferences "shell_config"
 */
public class ShellSPConfigModule {

	private static ShellSPConfigModule instance;

	public static synchronized ShellSPConfigModule getInstance() {
		if (instance == null) {
			instance = new ShellSPConfigModule();
		}
		return instance;
	}

	private SharedPreferences sp() {
		return AndroidUtils.appCtx().getSharedPreferences("shell_config", Context.MODE_PRIVATE);
	}

	public void putString(String cust3gNo, String key, String value) {
		// Example: network n1 and key partnerType give the stored key "n1_partnerType"; commit()
		// writes synchronously.
		sp().edit().putString(cust3gNo + "_" + key, value).commit();
	}

	/** 没有时为 "" */
	public String getString(String cust3gNo, String key) {
		return sp().getString(cust3gNo + "_" + key, "");
	}

	/** 当前用户所在的网络 */
	public String getCust3gNo() {
		return ShellContextParamsModule.getInstance().getCurCust3gNo();
	}

	/** 当前用户的伙伴类型（1 为商务伙伴），未设置时为 0 */
	public int getPartnerType() {
		try {
			// A missing key yields "", which fails to parse, so unset and non-numeric values both
			// give 0.
			return Integer.parseInt(getString(getCust3gNo(), "partnerType"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 退出登录时清空 */
	public void clear() {
		// Removes every key for every network, not only the current one.
		sp().edit().clear().commit();
	}
}
