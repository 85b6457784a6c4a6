package com.syverio.client.api.callback;

/**
 * Messages pushed to the game. No message source exists in this program yet, so it declares no
 * member; the game registers it through SYVERIO.setXGMessageCallBack.
 */
public interface XGMessageCallBack {
}
