/* Stand-in for the AIHelp SDK's OperationConfig (net.aihelp.config): how the operation (news) screen shows. */
package net.aihelp.config;

public class OperationConfig {
    public final int selectIndex;
    public final String conversationTitle;
    public final ConversationConfig conversationConfig;

    private OperationConfig(Builder b) {
        selectIndex = b.selectIndex;
        conversationTitle = b.conversationTitle;
        conversationConfig = b.conversationConfig;
    }

    public static class Builder {
        private int selectIndex;
        private String conversationTitle;
        private ConversationConfig conversationConfig;

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public Builder setConversationTitle(String conversationTitle) {
            this.conversationTitle = conversationTitle;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            this.conversationConfig = conversationConfig;
            return this;
        }

        public OperationConfig build() {
            return new OperationConfig(this);
        }
    }
}
