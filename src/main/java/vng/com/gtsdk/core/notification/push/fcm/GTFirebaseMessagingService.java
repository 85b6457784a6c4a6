/*
 * Receives Firebase messages and hands each one to GTNotificationJobIntentService as queued work,
 * so the notification is built outside the receiving callback.
 */
package vng.com.gtsdk.core.notification.push.fcm;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;

public class GTFirebaseMessagingService  extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        ComponentName component = new ComponentName(getApplication().getPackageName(), GTNotificationJobIntentService.class.getName());
        Intent intent = new Intent();
        intent.setComponent(component);
        // RemoteMessage is Parcelable, so it travels whole in the intent under the key the job
        // service reads.
        intent.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, remoteMessage);
        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }
}
