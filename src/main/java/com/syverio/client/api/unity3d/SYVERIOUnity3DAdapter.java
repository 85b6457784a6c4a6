package com.syverio.client.api.unity3d;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Unity adapter, loaded by name by SYVERIOUnity3DWrapper: messages go to the game object
 * UNITY_GAME_OBJECT, one function per callback method.
 */
public class SYVERIOUnity3DAdapter implements IUnity3DAdapter {
    /**
     * The Unity scene must hold a game object of exactly this name, or UnitySendMessage delivers
     * nothing.
     */
    public static final String UNITY_GAME_OBJECT = "SYVERIOSDKCallback";

    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    @Override
    public void sendToUnity(String function, String message) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, function, message);
    }
}
