/*
 * Holds the game's role as read from one JSON object. parseJson copies sixteen keys into text
 * fields, the getters hand them out unchanged, and toString prints a subset of them.
 */
package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's role, as the game sends it in JSON (keys named as the getters, e.g. "roleLevel").
 * Every value is kept as text; a missing key reads as "".
 */
public class RoleInfo {
    /**
     * These "" values only remain when a RoleInfo is built without parseJson, which overwrites
     * each of them. uid is whatever the game sent; this class does not take it from the login's
     * authInfo.
     */
    private String uid = "";
    private String roleId = "";
    private String roleName = "";
    private String roleType = "";
    /**
     * Levels are held as text, not numbers, so code that compares levels has to parse them and
     * handle "".
     */
    private String roleLevel = "";
    private String roleVipLevel = "";
    private String gender = "";
    private String partyName = "";
    private String serverId = "";
    private String serverName = "";
    private String zoneId = "";
    private String zoneName = "";
    private String roleFigure = "";
    private String ageInGame = "";
    private String accountAgeInGame = "";
    private String ext = "";

    /**
     * optString turns a numeric value into its text, so {"roleLevel":30} and {"roleLevel":"30"}
     * both give "30". A missing key gives "", never a Java null.
     */
    public static RoleInfo parseJson(JSONObject json) throws JSONException {
        RoleInfo info = new RoleInfo();
        info.uid = json.optString("uid");
        info.roleId = json.optString("roleId");
        info.roleName = json.optString("roleName");
        info.roleType = json.optString("roleType");
        info.roleLevel = json.optString("roleLevel");
        info.roleVipLevel = json.optString("roleVipLevel");
        info.gender = json.optString("gender");
        info.partyName = json.optString("partyName");
        info.serverId = json.optString("serverId");
        info.serverName = json.optString("serverName");
        info.zoneId = json.optString("zoneId");
        info.zoneName = json.optString("zoneName");
        info.roleFigure = json.optString("roleFigure");
        info.ageInGame = json.optString("ageInGame");
        info.accountAgeInGame = json.optString("accountAgeInGame");
        // ext may come as a JSON object or as its text; both are kept as text
        info.ext = json.optString("ext");
        return info;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getGender() {
        return gender;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleFigure() {
        return roleFigure;
    }

    public String getAgeInGame() {
        return ageInGame;
    }

    public String getAccountAgeInGame() {
        return accountAgeInGame;
    }

    /**
     * Returns the stored text. Code that needs the object must parse it, and it gets "" when the
     * game sent no ext.
     */
    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // Leaves out gender, partyName, roleFigure, ageInGame and accountAgeInGame; those five are
        // reachable only through their getters.
        return "RoleInfo{uid=" + uid + ", roleId=" + roleId + ", roleName=" + roleName + ", roleType=" + roleType
                + ", roleLevel=" + roleLevel + ", roleVipLevel=" + roleVipLevel + ", serverId=" + serverId
                + ", serverName=" + serverName + ", zoneId=" + zoneId + ", zoneName=" + zoneName + ", ext=" + ext + "}";
    }
}
