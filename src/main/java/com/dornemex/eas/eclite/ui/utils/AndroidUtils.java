/*
 * Static helpers that reach the app through EContactApplication's stored Context: resource
 * strings, toasts shown on the main thread, and byte-to-bitmap decoding.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dornemex.eas.eclite.ui.EContactApplication;

public class AndroidUtils {

	public static Context appCtx() {
		return EContactApplication.getAppContext();
	}

	public static String s(int resId) {
		return appCtx().getString(resId);
	}

	/** 任意线程可调，在主线程弹出 */
	public static void toastShort(final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appCtx(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted and shows
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static class Image {

		public static Bitmap bytes2bitmap(byte[] data) {
			// Null or empty input gives null without calling the decoder; BitmapFactory also
			// returns null for bytes it cannot decode.
			if (data == null || data.length == 0) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}
}
