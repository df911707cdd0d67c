/*
 * Shows a short toast with the caller's Context; unlike AndroidUtils.toastShort it does not switch
 * threads.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

	public static void showShort(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
