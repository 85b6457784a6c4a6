/*
 * Stand-in for Firebase Instance ID: the push token of this app instance, made once per install (id ":" random
 * part, like a registration token) and kept in the default app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getId() {
        return InstanceID.getInstance(context).getId();
    }

    /**
     * Completes at once with a token made on the device and kept in preferences; the library gets
     * it from the server, can fail, and can rotate it.
     */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            StringBuilder sb = new StringBuilder(InstanceID.getInstance(context).getId()).append(":APA91b");
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 134; i++) {
                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(random.nextInt(64)));
            }
            token = sb.toString();
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.forResult(() -> result);
    }
}
