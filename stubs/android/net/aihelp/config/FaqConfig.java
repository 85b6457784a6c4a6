/* Stand-in for the AIHelp SDK's FaqConfig (net.aihelp.config): how the FAQ screens show (taken, unused). */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig {
    public static class Builder {
        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig();
        }
    }
}
