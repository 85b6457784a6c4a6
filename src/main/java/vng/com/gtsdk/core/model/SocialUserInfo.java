package vng.com.gtsdk.core.model;

/**
 * A user profile (or friend) read from a social network.
 */
public class SocialUserInfo {
    /**
     * All fields are null until the social module fills them.
     */
    public String userID;
    public String name;
    public String email;
    public String birthday;
    public String avatarImageURL;
}
