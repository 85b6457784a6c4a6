/*
 * Mutable holder whose five fields all start as "", so a getter returns an empty string until its
 * setter runs. A setter stores whatever it is given, null included.
 */
package vng.com.gtsdk.core.model;

/**
 * Role details sent with the user notification page (GTSDK.showUserNotification).
 */
public class UserNotificationInfo {
    /**
     * The "" defaults mean a caller can fill only some fields and the unset ones still read as
     * empty strings, not null.
     */
    private String roleName = "";
    private String level = "";
    private String guild = "";
    private String serverId = "";
    private String roleId = "";

    public UserNotificationInfo() {
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
