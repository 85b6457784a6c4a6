package com.syverio.client.api.unity3d;

import android.app.Activity;

/**
 * The side of Unity the wrapper and its callback use: the activity the game runs in, and sending
 * a message to a function of the game's scripts.
 */
public interface IUnity3DAdapter {
    Activity getCurrentActivity();

    /**
     * message is the JSON object text built by SYVERIOUnity3DCallBack.
     */
    void sendToUnity(String function, String message);
}
