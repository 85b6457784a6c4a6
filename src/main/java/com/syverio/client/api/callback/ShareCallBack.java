package com.syverio.client.api.callback;

/**
 * Outcome of a share, with a message.
 */
public interface ShareCallBack {
    void onShareSuccess(String msg);

    void onShareFail(String msg);
}
