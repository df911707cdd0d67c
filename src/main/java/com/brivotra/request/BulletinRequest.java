/*
 * Builds the parameters for one page of a group's bulletins. The setters fill groupId and page,
 * getParams sends both, and genMetaData takes the action from Globals.
 */
package com.brivotra.request;

import com.brivotra.Globals;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * One page (1-based) of a group's bulletins.
 */
public class BulletinRequest extends Request {
	private String groupId="";
	/**
	 * Starts at the first page; page numbers count from 1.
	 */
	private int page=1;
	public BulletinRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId",groupId)
				.p("page",page)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,Globals.GROUP_BULLETIN);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
