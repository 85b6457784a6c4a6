package vng.com.gtsdk.core.model;

/**
 * The game server and role last set for a user (GTSDK.setUserGame), stored as Gson JSON.
 */
public class GameUser {
    public String userID;
    public String serverID;
    public String roleID;

    /**
     * Stored as given, and any of the three may be null.
     */
    public GameUser(String userID, String serverID, String roleID) {
        this.userID = userID;
        this.serverID = serverID;
        this.roleID = roleID;
    }
}
