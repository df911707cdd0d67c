/*
 * Holds one level of a friend-group tree. The scalar fields are filled through setters, and the
 * node's sub-groups and members stay as raw JSON arrays. Of the scalars, only groupId can be read
 * back. departments and persons each have a getter and a setter, so a caller walks the tree by
 * reading departments and decoding each entry itself.
 */
package com.brivotra;

import org.json.JSONArray;

/**
 * 好友分组树的一层（getMyGroup 返回的 data）
 */
public class GroupBean {

	private String parentId;
	private String groupId;
	private String userId;
	private String eid;
	private String groupName;
	private int personCount;
	private int level;
	private int childCount;
	// 下级分组
	private JSONArray departments;
	// 本组的人
	private JSONArray persons;

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	/**
	 * Returns the array exactly as it was set, or null if setDepartments was never called.
	 */
	public JSONArray getDepartments() {
		return departments;
	}

	public void setDepartments(JSONArray departments) {
		this.departments = departments;
	}

	public JSONArray getPersons() {
		return persons;
	}

	public void setPersons(JSONArray persons) {
		this.persons = persons;
	}
}
