package com.dornemex.eas.eclite.support.net;

/**
 * A call to the ecLite server: genMetaData() names the action, getParams() gives the form fields.
 */
public abstract class Request {
	private String action;

	public abstract Pair[] getParams();

	/**
	 * Called before sending; the subclass sets its action there.
	 */
	public abstract void genMetaData();

	/**
	 * type is always 1 (a form POST to the ecLite base URL); action is relative, without a leading "/".
	 */
	protected void setTypeAndAction(int type, String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
