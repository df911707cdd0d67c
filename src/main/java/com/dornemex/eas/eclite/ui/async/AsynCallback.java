package com.dornemex.eas.eclite.ui.async;

/**
 * Result of an asynchronous call, delivered on the main thread.
 */
public interface AsynCallback<T> {

	void callback(T result);
}
