/* Stand-in for the AIHelp SDK's ShowConversationMoment (net.aihelp.config.enums): when FAQ pages offer a conversation. */
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    NEVER
}
