// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the activity a Unity game runs in):
// it only makes itself UnityPlayer's current activity; no engine is drawn.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
