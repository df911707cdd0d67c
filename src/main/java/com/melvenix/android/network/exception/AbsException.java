package com.melvenix.android.network.exception;

/**
 * Why a packet failed; msg is the text to log or show.
 */
public class AbsException extends Exception {
	public String msg;

	public AbsException(String msg, Throwable cause) {
		super(msg, cause);
		this.msg = msg;
	}
}
