package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dornemex.eas.eclite.ui.async.AsynCallback;

/**
 * Runs a Request on a worker thread, then calls back on the main thread with the same Response
 * object the caller passed.
 */
public class NetInterface {

	public static void doHttpRemote(Activity activity, Request request, Response response,
			AsynCallback<Response> callback) {
		doHttpRemote(activity, request, response, callback, false);
	}

	/**
	 * dropIfFinishing: when true, the callback is dropped if the activity is finishing by the
	 * time the reply arrives (the user has left the screen); when false it is always called.
	 */
	public static void doHttpRemote(final Activity activity, final Request request,
			final Response response, final AsynCallback<Response> callback, final boolean dropIfFinishing) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRemoter.doRemote(request, response);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (dropIfFinishing && activity != null && activity.isFinishing()) {
							return;
						}
						if (callback != null) {
							callback.callback(response);
						}
					}
				});
			}
		}, "NetInterface").start();
	}

	// for callers without a screen: the callback always runs
	public static void doSimpleHttpRemoter(Request request, Response response, AsynCallback<Response> callback) {
		doHttpRemote(null, request, response, callback, false);
	}
}
