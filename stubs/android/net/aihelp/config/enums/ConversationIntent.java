/* Stand-in for the AIHelp SDK's ConversationIntent (net.aihelp.config.enums): whom a conversation opens with. */
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}
