/* Stand-in for the AIHelp SDK's OnAIHelpInitializedCallback (net.aihelp.ui.listener): told when init has finished. */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
