/*
 * Shows a system notification for each Firebase message queued to it as work. enqueueWork queues
 * an intent under a fixed job id, and onHandleWork pulls the RemoteMessage extra.
 * handlePushMessage takes the title, body and icon and sound names from the notification payload,
 * or from the data payload when there is no notification payload. sendNotification fills in a
 * missing title and hands everything to NotificationUIHelper, which builds and posts the
 * notification.
 */
package vng.com.gtsdk.core.notification.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {

    private static final String TAG = "GTNotificationJobIntent";

    private static final int JOB_ID = 1000;
    /**
     * Key under which the Firebase receiving service stores the parcelled RemoteMessage; both
     * sides must use this same key.
     */
    public static String FCM_REMOTE_MSG = "fcm.remote.msg";

    public static void enqueueWork(Context context, Intent work) {
        // All work for this service shares JOB_ID, so queued messages are handled one at a time on
        // the service's background thread.
        enqueueWork(context, GTNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d("GTSDK", "onHandleWork() called with: intent = [" + intent + "]");
        // A missing extra yields null, which handlePushMessage ignores.
        handlePushMessage(intent.getParcelableExtra(FCM_REMOTE_MSG));
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;
        Log.d("GTSDK", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("GTSDK", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String message = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            String large_icon = "", small_icon = "", sound = "";

            // The notification payload carries no icon or sound names, so they are read from the
            // data map when there is one. A missing key yields null, which NotificationUIHelper
            // treats like an empty name.
            if (remoteMessage.getData().size() > 0) {
                large_icon = remoteMessage.getData().get("large_icon");
                small_icon = remoteMessage.getData().get("small_icon");
                sound = remoteMessage.getData().get("sound");
            }

            sendNotification(title, message, large_icon, small_icon, sound);
        }

        // Check if message contains a data payload.
        else if (remoteMessage.getData().size() > 0) {
            Log.d("GTSDK", "Message data payload: " + remoteMessage.getData());

            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            String large_icon = remoteMessage.getData().get("large_icon");
            String small_icon = remoteMessage.getData().get("small_icon");
            String sound = remoteMessage.getData().get("sound");

            // In data-only messages an empty title falls back to the app's name, and an empty
            // message means nothing is shown.
            String app_name = title;
            if (TextUtils.isEmpty(title))
                app_name = GameInfo.getAppName(getApplicationContext());

            if (!TextUtils.isEmpty(message))
                sendNotification(app_name, message, large_icon, small_icon, sound);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String message, String large_icon, String small_icon, String sound) {
        // A literal "null" string counts as no title, and the fallback name comes from the current
        // activity rather than the service context.
        if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
            title = GameInfo.getAppName(Utils.getActivity());
        }
        try {
            // A message that is the text "null" is only printed, not shown. Any exception from
            // building the notification is caught and printed, so the job still finishes.
            if (!message.equalsIgnoreCase("null")) {
                new NotificationUIHelper(title, message)
                        .setSmallIcon(small_icon)
                        .setLargeIcon(large_icon)
                        .setSound(sound)
                        .show(getApplicationContext());
            } else {
                System.out.println("Push Notification Value: " + message);
            }
        } catch (Exception ex) {
            System.out.println("Error in push notification: " + ex.getMessage());
        }
    }
}
