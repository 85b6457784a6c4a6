/*
 * Stand-in for the questionnaire SDK's QRoleInfo (com.seasun.questionnaire.client): the role a
 * questionnaire is fetched for; every field set is sent with the fetch.
 */
package com.seasun.questionnaire.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class QRoleInfo {
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    private void set(String key, Object value) {
        fields.put(key, value == null ? null : String.valueOf(value));
    }

    public void setAccount(String account) {
        set("account", account);
    }

    public void setRoleId(String roleId) {
        set("roleId", roleId);
    }

    public void setGender(String gender) {
        set("gender", gender);
    }

    public void setPartyName(String partyName) {
        set("partyName", partyName);
    }

    public void setRoleLevel(int roleLevel) {
        set("roleLevel", roleLevel);
    }

    public void setRoleName(String roleName) {
        set("roleName", roleName);
    }

    public void setRoleType(String roleType) {
        set("roleType", roleType);
    }

    public void setRoleVipLevel(int roleVipLevel) {
        set("roleVipLevel", roleVipLevel);
    }

    public void setServerId(String serverId) {
        set("serverId", serverId);
    }

    public void setServerName(String serverName) {
        set("serverName", serverName);
    }

    public void setZoneId(String zoneId) {
        set("zoneId", zoneId);
    }

    public void setZoneName(String zoneName) {
        set("zoneName", zoneName);
    }

    public void setRoleFigure(String roleFigure) {
        set("roleFigure", roleFigure);
    }

    public void setAgeInGame(int ageInGame) {
        set("ageInGame", ageInGame);
    }

    public void setAccountAgeInGame(int accountAgeInGame) {
        set("accountAgeInGame", accountAgeInGame);
    }

    public void setMissionId(String missionId) {
        set("missionId", missionId);
    }

    public String getMissionId() {
        return fields.get("missionId");
    }

    public void setMissionName(String missionName) {
        set("missionName", missionName);
    }

    public String getMissionName() {
        return fields.get("missionName");
    }

    public void setQuestId(String questId) {
        set("questId", questId);
    }

    public void setQuestName(String questName) {
        set("questName", questName);
    }

    public void setExt(String ext) {
        set("ext", ext);
    }

    public String getExt() {
        return fields.get("ext");
    }
}
