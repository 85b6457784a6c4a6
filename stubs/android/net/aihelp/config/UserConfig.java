/* Stand-in for the AIHelp SDK's UserConfig (net.aihelp.config): the user the support screens are for (id and custom data). */
package net.aihelp.config;

public class UserConfig {
    public final String userId;
    public final String customData;

    private UserConfig(Builder b) {
        userId = b.userId;
        customData = b.customData;
    }

    public static class Builder {
        private String userId;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            return this;
        }

        public Builder setUserName(String userName) {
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
