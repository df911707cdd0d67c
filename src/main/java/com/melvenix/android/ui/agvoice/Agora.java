/*
 * Leaving a group's voice channel only writes an info log naming the group.
 */
package com.melvenix.android.ui.agvoice;

import android.util.Log;

/**
 * 替身：代替语音通话 SDK。离开群组时要退出该群的语音频道；本应用不加入语音频道，这里只记日志。
 */
public class Agora {

	public static void logout(String groupId) {
		Log.i("Agora", "leave voice channel of group " + groupId);
	}
}
