package com.syverio.client.api.callback;

/**
 * Result of exit: doExit when the channel showed its own exit dialog and the game should quit,
 * onNoChannelExiter when the channel has none and the game shows its own.
 */
public interface ExitCallBack {
    void doExit();

    /**
     * The game has to show its own exit confirmation.
     */
    void onNoChannelExiter();
}
