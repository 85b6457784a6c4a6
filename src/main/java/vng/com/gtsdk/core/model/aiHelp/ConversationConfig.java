/*
 * Holds two immutable settings and turns them into the AIHelp library's own config through its
 * builder. The class has the same simple name as the library class, so the library type is written
 * fully qualified wherever it is used here.
 */
package vng.com.gtsdk.core.model.aiHelp;

import net.aihelp.config.enums.ConversationIntent;

/**
 * Wraps the AIHelp conversation settings; the default opens the bot with the human support button
 * always shown.
 */
public final class ConversationConfig {

    private final ConversationIntent conversationIntent;
    private final boolean alwaysShowHumanSupportButtonInBotPage;

    public ConversationConfig(ConversationIntent conversationIntent, boolean alwaysShowHumanSupportButtonInBotPage) {
        this.conversationIntent = conversationIntent;
        this.alwaysShowHumanSupportButtonInBotPage = alwaysShowHumanSupportButtonInBotPage;
    }

    public static ConversationConfig ConversationConfigDefault() {
        return new ConversationConfig(ConversationIntent.BOT_SUPPORT, true);
    }

    /**
     * Builds a new library config on each call; nothing is cached, so repeated calls give separate
     * but equal configs.
     */
    public net.aihelp.config.ConversationConfig getConfig() {
        net.aihelp.config.ConversationConfig.Builder builder = new net.aihelp.config.ConversationConfig.Builder();
        builder.setConversationIntent(conversationIntent);
        return builder.setAlwaysShowHumanSupportButtonInBotPage(alwaysShowHumanSupportButtonInBotPage).build();
    }
}
