/*
 * Pairs one entry of a loaded list with a flag: FriendTeamActivity sets it true for departments
 * entries, shown as groups, and false for persons entries.
 */
package com.brivotra;

import org.json.JSONObject;

public class FriendTeamType {

    boolean isGroup;
    JSONObject obj;

    public FriendTeamType() {
    }

    public FriendTeamType(boolean isGroup, JSONObject obj) {
        this.isGroup = isGroup;
        this.obj = obj;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }


}
