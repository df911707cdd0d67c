package com.melvenix.android.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.network.exception.AbsException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs packets concurrently, one worker thread each, and calls back on the main thread.
 */
public class EngineMgr {
	// the one manager behind HttpManager and TaskManager, so either can cancel the other's ids
	static final EngineMgr SHARED = new EngineMgr();

	private final AtomicInteger nextId = new AtomicInteger(1);
	// workers of the ids still waiting for their callback
	private final Map<Integer, Thread> running = new ConcurrentHashMap<Integer, Thread>();

	private EngineMgr() {
	}

	/**
	 * Starts the packet's POST and returns its id (always > 0). The callback is skipped when the
	 * id was cancelled or the activity is finishing by then.
	 */
	public <T extends HttpClientKDPacket> int putHttpEngine(final HttpClientKDPacket packet,
			final Activity activity, final GJHttpCallBack<T> callBack) {
		final int id = nextId.getAndIncrement();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				AbsException error = null;
				try {
					packet.execute();
				} catch (AbsException e) {
					error = e;
				} catch (RuntimeException e) {
					error = new AbsException("请求失败: " + e, e);
				}
				final AbsException failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						if (running.remove(id) == null || callBack == null) {
							return;
						}
						if (activity != null && activity.isFinishing()) {
							return;
						}
						if (failure == null) {
							callBack.onSuccess(id, (T) packet);
						} else {
							callBack.onFail(id, (T) packet, failure);
						}
					}
				});
			}
		}, "EngineMgr-" + id);
		running.put(id, worker);
		worker.start();
		return id;
	}

	/**
	 * The id gets no callback; interrupt also interrupts its worker if it is still running.
	 */
	public void cancelById(int id, boolean interrupt) {
		Thread worker = running.remove(id);
		if (worker != null && interrupt) {
			worker.interrupt();
		}
	}
}
