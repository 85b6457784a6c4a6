/* Stand-in for the AIHelp SDK's UserConfig (net.aihelp.config): the user the support screens are for. */
package net.aihelp.config;

public class UserConfig {
    public final String userId;
    public final String userTags;
    public final String userName;
    public final String customData;

    private UserConfig(Builder b) {
        userId = b.userId;
        userTags = b.userTags;
        userName = b.userName;
        customData = b.customData;
    }

    public static class Builder {
        private String userId;
        private String userTags;
        private String userName;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
