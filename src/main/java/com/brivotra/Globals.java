package com.brivotra;

/**
 * 全局变量
 * 
 */
public class Globals {
	public static final String GETMYGROUP = "/openadmin/getMyGroup.action";
	public static final String ADDGROUP = "/openadmin/addGroup.action";
	public static final String DELETEGROUP = "/openadmin/deleteGroup.action";
	public static final String UPDATEGROUP = "/openadmin/updateGroup.action";
	public static final String DELETEGROUPFRIEND = "/openadmin/deleteGroupFriend.action";
	public static final String ADDGROUPFRIEND = "/openadmin/addGroupFriend.action";
	public static final String MOVEGROUPFRIEND = "/openadmin/moveGroupFriend.action";
	/**
	 * Unlike the paths above, this one and the ones after it have no leading slash.
	 */
	public static final String GROUP_BULLETIN = "ecLite/convers/listGroupBulletin.action";
	
	// 设置群管理员
	public static final String SETTING_GROUP_MANAGER = "ecLite/convers/settingGroupManager.action";
	// 设置群的提醒
	public static final String TOGGLE_REMAINDER = "ecLite/convers/toggleGroupRemind.action";
	// 设置关闭群讨论组
	public static final String TOGGLE_ISSHUTUP = "ecLite/convers/settingGroupShutUp.action";
	
	// 接受加群信息
	public static final String ACCEPTGROUPUSER = "ecLite/convers/acceptInviteAddGroupUser.action";
	// 拒绝加群
	public static final String DISAGREEGROUPUSER = "ecLite/convers/ignoreInviteAddGroupUser.action";
}
