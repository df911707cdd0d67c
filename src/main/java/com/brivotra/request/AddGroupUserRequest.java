package com.brivotra.request;

import com.brivotra.Globals;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class AddGroupUserRequest extends Request {
	private String todoMsgId="";
	private String todoGroupId="";
	private String groupId="";
	public AddGroupUserRequest() {
	}
	
	@Override
	public Pair[] getParams() {
		// All three fields start as empty strings, so any left unset are still sent, as empty
		// values, in this order.
		return Pair.p("groupId",groupId)
				.p("todoMsgId",todoMsgId)
				.p("todoGroupId",todoGroupId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,Globals.ACCEPTGROUPUSER);
	}
	
	public String getTodoMsgId() {
		return todoMsgId;
	}

	public void setTodoMsgId(String todoMsgId) {
		this.todoMsgId = todoMsgId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupId() {
		return groupId;
	}

	public String getTodoGroupId() {
		return todoGroupId;
	}

	public void setTodoGroupId(String todoGroupId) {
		this.todoGroupId = todoGroupId;
	}

}
