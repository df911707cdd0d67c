/*
 * Builds a Group from a Gson JSON object by copying each known key into the matching field. Keys
 * that are absent or JSON null are skipped, so those fields keep whatever the Group constructor
 * set. Top-level keys are read first, then the nested "param" object, then "lastMsg", and later
 * reads overwrite earlier ones. Several values are kept as raw JSON text rather than decoded.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;

public class GroupDeserializerFromJson implements JsonDeserializer<Group> {

    /**
     * Returns the raw element for key, cast to the caller's type, or null when the object, the key
     * or its value is missing or JSON null. The cast is unchecked, so a mismatched target type
     * fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(JsonObject jObject, String key) {

        if (key == null || jObject == null || jObject.isJsonNull()
                || !jObject.has(key) || jObject.get(key).isJsonNull())
            return null;

        return (T) jObject.get(key);
    }

    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Group group = new Group();

        // getAsJsonObject throws when the root is not an object, such as a JSON array, so only
        // objects are accepted.
        JsonObject jObject = json.getAsJsonObject();

        if (JsonObjectUtils.isValueNotNull(jObject, "groupId"))
            group.groupId = jObject.get("groupId").getAsString();

        if (JsonObjectUtils.isValueNotNull(jObject, "groupType"))
            group.groupType = jObject.get("groupType").getAsInt();

        // groupName falls back to an empty string instead of staying unset, so a missing or null
        // name still yields a non-null value.
        if (jObject.has("groupName") && !jObject.get("groupName").isJsonNull())
            group.groupName = jObject.get("groupName").getAsString();
        else
            group.groupName = "";

        if (jObject.has("mcallStatus") && !jObject.get("mcallStatus").isJsonNull())
            group.mCallStatus = jObject.get("mcallStatus").getAsInt();

        if (JsonObjectUtils.isValueNotNull(jObject, "unreadCount"))
            group.unreadCount = jObject.get("unreadCount").getAsInt();

        if (JsonObjectUtils.isValueNotNull(jObject, "headerUrl"))
            group.headerUrl = jObject.get("headerUrl").getAsString();

        // A negative count such as -3 is clamped to 0.
        if (group.unreadCount < 0)
            group.unreadCount = 0;

        // "param" must itself be an object, because getAsJsonObject throws if it is, say, a string
        // or number.
        if(jObject.has("param") && !jObject.get("param").isJsonNull()){
            JsonObject param = jObject.get("param").getAsJsonObject();

            if(param != null){
                if(param.has("notifyDesc") && !param.get("notifyDesc").isJsonNull())
                    group.notifyDesc = param.get("notifyDesc").getAsString();

                if(param.has("notifyType") && !param.get("notifyType").isJsonNull())
                    group.notifyType = param.get("notifyType").getAsInt();

                // This is read after the top-level "mcallStatus", so when both are present this
                // nested value wins.
                if(param.has("mcallStatus") && !param.get("mcallStatus").isJsonNull())
                    group.mCallStatus = param.get("mcallStatus").getAsInt();

                if(param.has("mcallStartTime") && !param.get("mcallStartTime").isJsonNull())
                    group.mCallStartTime = param.get("mcallStartTime").getAsLong();

                // The same "mcallCreator" string fills both mCallOrganizer and mcallCreator.
                if(param.has("mcallCreator") && !param.get("mcallCreator").isJsonNull()){
                    group.mCallOrganizer = param.get("mcallCreator").getAsString();
                    group.mcallCreator = param.get("mcallCreator").getAsString();
                }

                if (param.has("channelId") && !param.get("channelId").isJsonNull()) {
                    group.channelId = param.get("channelId").getAsString();
                }

                if (param.has("micDisable") && !param.get("micDisable").isJsonNull())
                	group.micDisable = param.get("micDisable").getAsInt();
            }
        }

        if(JsonObjectUtils.isValueNotNull(jObject, "status"))
            group.status = jObject.get("status").getAsInt();

        if (jObject.has("lastMsgId") && !jObject.get("lastMsgId").isJsonNull())
            group.lastMsgId = jObject.get("lastMsgId").getAsString();

        if (jObject.has("lastMsgSendTime") && !jObject.get("lastMsgSendTime").isJsonNull())
            group.lastMsgSendTime = jObject.get("lastMsgSendTime").getAsString();

        // The menu is stored as its serialized JSON text, not parsed into fields.
        if(jObject.has("menu") && !jObject.get("menu").isJsonNull())
            group.menuStr = jObject.get("menu").toString();

        // The boolean fold flag is stored as an int: true becomes 1 and false becomes 0.
        if(JsonObjectUtils.isValueNotNull(jObject, "fold"))
            group.fold = jObject.get("fold").getAsBoolean() ? 1 : 0;

        if(jObject.has("manager") && !jObject.get("manager").isJsonNull()) {
            group.manager = jObject.get("manager").getAsInt();
        } else {
            group.manager = 0;
        }

        // Only the key's presence is checked here. A value that deserializes to null leaves the
        // earlier lastMsgId and lastMsgSendTime in place. A parsed message overwrites them with
        // its own msgId and sendTime and also supplies lastMsgContent.
        if (jObject.has("lastMsg")){
            group.lastMsg = context.deserialize(jObject.get("lastMsg"), RecMessageItem.class);

            if (group.lastMsg != null) {
                group.lastMsgContent = group.lastMsg.content;
                group.lastMsgId = group.lastMsg.msgId;
                group.lastMsgSendTime = group.lastMsg.sendTime;
            }
        }

        if (jObject.has("participantIds") && !jObject.get("participantIds").isJsonNull()) {
            JsonArray ja = jObject.get("participantIds").getAsJsonArray();
            for (int j = 0; j < ja.size(); j++) {
            }
        }

        // 管理员
        if (jObject.has("managerIds") && !jObject.get("managerIds").isJsonNull()) {
            // This field and the bulletin, isShutUp and fccd fields below are all stored through
            // toString, so they hold JSON text. A string value keeps its surrounding quotes, and
            // an array or object stays as bracketed text.
            group.managerIds = jObject.get("managerIds").toString();
        }

        // 公告
        if (jObject.has("bulletin") && !jObject.get("bulletin").isJsonNull()) {
            group.bulletin = jObject.get("bulletin").toString();
        }

        // 禁言
        if (jObject.has("isShutUp") && !jObject.get("isShutUp").isJsonNull()) {
            group.isShutUp = jObject.get("isShutUp").toString();
        }

        if (jObject.has("fccdUrl") && !jObject.get("fccdUrl").isJsonNull()) {
            group.fccdUrl = jObject.get("fccdUrl").toString();
        }

        if (jObject.has("isShowFccd") && !jObject.get("isShowFccd").isJsonNull()) {
            group.isShowFccd = jObject.get("isShowFccd").toString();
        }

        if (jObject.has("fccdContent") && !jObject.get("fccdContent").isJsonNull()) {
            group.fccdContent = jObject.get("fccdContent").toString();
        }

        return group;
    }

}
