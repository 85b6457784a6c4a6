/* Stand-in for the AIHelp SDK's OperationConfig (net.aihelp.config): how the operation (news) screen shows (taken, unused). */
package net.aihelp.config;

public class OperationConfig {
    public static class Builder {
        public Builder setSelectIndex(int selectIndex) {
            return this;
        }

        public Builder setConversationTitle(String conversationTitle) {
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            return this;
        }

        public OperationConfig build() {
            return new OperationConfig();
        }
    }
}
