/*
 * Serializable options object passed in an Intent, telling a contact picker whether to return the
 * selected person ids.
 */
package com.dornemex.eas.eclite.ui;

import java.io.Serializable;

/**
 * 联系人选择界面要交回的结果类型(随 Intent 传入)
 */
public class PersonContactResultBackType implements Serializable {

	private static final long serialVersionUID = 1L;

	// 是否交回所选人员的 id
	private boolean needSelectPersonId = false;

	public void setNeedSelectPersonId(boolean need) {
		needSelectPersonId = need;
	}
}
