/*
 * Holds a selected tab index, a conversation title and a ConversationConfig, and getConfig turns
 * them into the AIHelp library's OperationConfig. A null ConversationConfig becomes the default
 * one.
 */
package vng.com.gtsdk.core.model.aiHelp;

public final class OperationConfig {

    private final int selectIndex;
    private final String conversationTitle;
    private final ConversationConfig conversationConfig;

    public OperationConfig(int selectIndex, String conversationTitle, ConversationConfig conversationConfig) {
        this.selectIndex = selectIndex;
        this.conversationTitle = conversationTitle;
        // With this default, getConfig never dereferences null here.
        this.conversationConfig = conversationConfig == null ? ConversationConfig.ConversationConfigDefault() : conversationConfig;
    }

    public net.aihelp.config.OperationConfig getConfig(){
        return new net.aihelp.config.OperationConfig.Builder()
                .setSelectIndex(selectIndex)
                .setConversationTitle(conversationTitle)
                .setConversationConfig(conversationConfig.getConfig())
                .build();
    }
}
