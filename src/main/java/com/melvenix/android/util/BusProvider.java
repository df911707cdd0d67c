/*
 * Wraps one process-wide Otto bus that may be used from any thread. It keeps its own set of
 * registered objects, so null and repeated register or unregister calls never reach the bus.
 */
package com.melvenix.android.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 全局事件总线。register/unregister 可以重复调用：已注册的不再注册，未注册的不去注销
 * （Otto 本身遇到这两种情况会抛异常）。
 */
public class BusProvider {

	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	/**
	 * The set compares by identity, so two distinct objects that are equal() are still tracked
	 * separately.
	 */
	private static final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public static Bus getInstance() {
		return BUS;
	}

	public static void register(Object object) {
		// Holding one lock over both the set and the bus call keeps the two in step.
		synchronized (registered) {
			if (object == null || !registered.add(object)) {
				return;
			}
			BUS.register(object);
		}
	}

	public static void unregister(Object object) {
		synchronized (registered) {
			if (object == null || !registered.remove(object)) {
				return;
			}
			BUS.unregister(object);
		}
	}
}
