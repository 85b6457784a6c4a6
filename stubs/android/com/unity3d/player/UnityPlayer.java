// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's player): the activity the game
// runs in, and UnitySendMessage, which here keeps and logs each message instead of handing it to
// the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message received, in order: {gameObject, function, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String function, String message) {
        messages.add(new String[]{gameObject, function, message});
        Log.i("Unity", gameObject + "." + function + "(" + message + ")");
    }
}
