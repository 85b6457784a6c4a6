/*
 * Wraps a conversation moment and a ConversationConfig, and getConfig builds the AIHelp library's
 * FaqConfig from them. A null conversation config is replaced by the default one at construction.
 */
package vng.com.gtsdk.core.model.aiHelp;

import net.aihelp.config.enums.ShowConversationMoment;

public final class FaqConfig {

    private final ShowConversationMoment showConversationMoment;
    private final ConversationConfig conversationConfig;

    public FaqConfig(ShowConversationMoment showConversationMoment, ConversationConfig conversationConfig) {
        this.showConversationMoment = showConversationMoment;
        // This replacement lets getConfig call conversationConfig.getConfig() without a null
        // check.
        this.conversationConfig = conversationConfig == null ? ConversationConfig.ConversationConfigDefault() : conversationConfig;
    }

    public net.aihelp.config.FaqConfig getConfig(){
        return new net.aihelp.config.FaqConfig.Builder().setShowConversationMoment(showConversationMoment)
                .setConversationConfig(conversationConfig.getConfig())
                .build();
    }
}
