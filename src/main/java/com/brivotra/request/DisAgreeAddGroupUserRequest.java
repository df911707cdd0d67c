package com.brivotra.request;

import com.brivotra.Globals;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class DisAgreeAddGroupUserRequest extends Request {
	private String todoMsgId="";
	private String todoGroupId="";
	public DisAgreeAddGroupUserRequest() {
	}
	
	@Override
	public Pair[] getParams() {
		// Both values start as empty strings, so unset ones are sent empty.
		return Pair.p("todoMsgId",todoMsgId)
				.p("todoGroupId",todoGroupId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,Globals.DISAGREEGROUPUSER);
	}
	
	public String getTodoMsgId() {
		return todoMsgId;
	}

	public void setTodoMsgId(String todoMsgId) {
		this.todoMsgId = todoMsgId;
	}
	
	public String getTodoGroupId() {
		return todoGroupId;
	}

	public void setTodoGroupId(String todoGroupId) {
		this.todoGroupId = todoGroupId;
	}

}
