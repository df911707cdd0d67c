/*
 * Clears stored user state: clreanData wipes the per-network config, user prefs, the local
 * database and the current user, while clearPersonIndex empties one per-network key.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.melvenix.android.data.prefs.UserPrefs;

public class ECUtils {

	/** 被迫退出时清掉用户的数据：用户配置、本地库和当前用户；应用级的 AppPrefs 保留 */
	public static void clreanData(Context ctx) {
		ShellSPConfigModule.getInstance().clear();
		UserPrefs.clear();
		StoreManager.reset();
		ctx.deleteDatabase(StoreManager.DB_NAME);
		Me.clear();
	}

	/** 只清人员索引的配置（StoreManager 升级时调用，不能用 StoreManager） */
	public static void clearPersonIndex() {
		// Writes "" under the current network rather than removing the key; getString returns the
		// same "" for a missing key.
		ShellSPConfigModule.getInstance().putString(ShellContextParamsModule.getInstance().getCurCust3gNo(),
				"person_index", "");
	}
}
