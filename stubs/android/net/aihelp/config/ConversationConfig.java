/* Stand-in for the AIHelp SDK's ConversationConfig (net.aihelp.config): how a support conversation opens (taken, unused). */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    public static class Builder {
        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean always) {
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig();
        }
    }
}
