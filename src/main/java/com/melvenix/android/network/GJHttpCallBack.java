package com.melvenix.android.network;

import com.melvenix.android.network.exception.AbsException;

/**
 * Result of a packet put into the engine manager, called on the main thread.
 */
public interface GJHttpCallBack<T> {

	void onSuccess(int id, T packet);

	void onFail(int id, T packet, AbsException e);
}
