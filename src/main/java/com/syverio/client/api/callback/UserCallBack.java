package com.syverio.client.api.callback;

/**
 * Init, login and logout results of the channel. authInfo is the Base64 JSON made by
 * AuthService.authInfo (it holds "uid").
 */
public interface UserCallBack {
    /**
     * Called once per init attempt; exactly one of onInitSuccess and onInitFail is expected.
     */
    void onInitSuccess(int code, String msg, String channelCode);

    void onInitFail(int code, String msg, String channelCode);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String channelCode);

    /**
     * Logout has a single outcome; there is no separate logout failure callback.
     */
    void onLogoutFinish(int code, String msg);
}
