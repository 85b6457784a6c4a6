package com.syverio.client.data;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.utils.MessageSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the game's statistics calls into data messages for MessageSender: each message has its
 * msgType, the role's fields (when a role is given) and the call's own values.
 */
public class XGDataAgent {

    /**
     * Role fields go in under these fixed keys. In send they are put before the caller's pairs, so
     * a pair with the same key replaces them.
     */
    public static void putRoleInfo(JSONObject msg, RoleInfo roleInfo) throws JSONException {
        msg.put("uid", roleInfo.getUid());
        msg.put("roleId", roleInfo.getRoleId());
        msg.put("roleName", roleInfo.getRoleName());
        msg.put("roleType", roleInfo.getRoleType());
        msg.put("roleLevel", roleInfo.getRoleLevel());
        msg.put("roleVipLevel", roleInfo.getRoleVipLevel());
        msg.put("partyName", roleInfo.getPartyName());
        msg.put("serverId", roleInfo.getServerId());
        msg.put("serverName", roleInfo.getServerName());
        msg.put("zoneId", roleInfo.getZoneId());
        msg.put("zoneName", roleInfo.getZoneName());
    }

    /**
     * Sends one message: keysAndValues are pairs (key, value); a null role leaves the role fields
     * out.
     */
    public static void send(String msgType, RoleInfo roleInfo, Object... keysAndValues) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msgType", msgType);
            if (roleInfo != null) {
                putRoleInfo(msg, roleInfo);
            }
            // Keys are taken as strings. A last key without a value is dropped. A pair keyed
            // "msgType" or a role field replaces that value, since pairs go in last. An org.json
            // put with a null value leaves the key out.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                msg.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            }
            MessageSender.send(msg);
        } catch (JSONException e) {
            // A failure while building drops this one message; nothing reaches MessageSender and
            // only a log line remains.
            XGLog.e("build data message " + msgType + " failed", e);
        }
    }

    /** Starts the role's online session (heartbeats) as well. */
    public static void onEnterGame(RoleInfo roleInfo) {
        MessageSender.onEnterGame(roleInfo);
        send("role.enter", roleInfo);
    }

    /** Later heartbeats carry the new level. */
    public static void onRoleLevelup(RoleInfo roleInfo) {
        send("role.levelup", roleInfo);
        MessageSender.instance.setRoleInfo(roleInfo);
    }

    public static void sendMission(String msgType, RoleInfo roleInfo, String level, String factionId,
                                   int participantCnt, int count, String missionName) {
        // Ints go in as JSON numbers, strings as given; the caller picks the msgType.
        send(msgType, roleInfo, "level", level, "factionId", factionId, "participantCnt", participantCnt,
                "count", count, "missionName", missionName);
    }

    public static void onMissionSuccess(RoleInfo roleInfo, String level, String factionId, int participantCnt,
                                        int count, String missionName) {
        sendMission("mission.success", roleInfo, level, factionId, participantCnt, count, missionName);
        // MessageSender is also told, always with the result "success".
        MessageSender.onMissionSuccess(roleInfo, missionName, "success", level);
    }

    /** Ends the role's online session. */
    public static void onLogoutFinish() {
        MessageSender.onLogoutFinish();
    }
}
