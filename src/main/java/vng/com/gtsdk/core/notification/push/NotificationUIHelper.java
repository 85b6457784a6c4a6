/*
 * Builds and posts one Android notification from a title and a message. Chained setters supply
 * optional drawable icon names, a raw sound name and a tap intent before show is called. show
 * resolves the tap target, looks up the named resources, takes a fresh channel id from a counter
 * saved through Utils, creates that channel on Android O and later, and posts. Any exception
 * inside show is caught and logged, so callers see none.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class NotificationUIHelper {

    private static final String TAG = "NotificationUIHelper";

    /**
     * Static, so setNotificationId changes the id for every later instance too. Posting with an id
     * that is already showing replaces that notification instead of adding another.
     */
    private static int NOTIFICATION_ID = 100;
    /**
     * Used as the storage key for the persisted channel counter, not as a channel id.
     */
    private String CHANNEL_ID = "CHANNEL_ID";

    private String mTitle;
    private String mMessage;

    private String mSmallIcon = "";
    private String mLargeIcon = "";
    private Uri mUriLargeIcon = null;
    private String mSound = "";
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;

    public NotificationUIHelper(String title, String message) {
        this.mTitle = title;
        this.mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(String iconName) {
        this.mSmallIcon = iconName;
        return this;
    }

    public NotificationUIHelper setLargeIcon(String iconName) {
        this.mLargeIcon = iconName;
        return this;
    }

    public NotificationUIHelper setLargeIcon(Uri uri) {
        this.mUriLargeIcon = uri;
        return this;
    }

    public NotificationUIHelper setSound(String soundName) {
        this.mSound = soundName;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent notificationIntent) {
        this.mNotificationIntent = notificationIntent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean isBigText) {
        this.mBigText = isBigText;
        return this;
    }

    public NotificationUIHelper setNotificationId(int notificationId) {
        NOTIFICATION_ID = notificationId;
        return this;
    }

    public void show(Context context) {
        try {
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) return;

            Intent intent = null;
            // Without a current activity the app's launcher intent is used. If the package has no
            // launcher intent, show returns without posting, even when a custom notification
            // intent was set.
            if (Utils.getActivity() == null) {
                String pkgName = context.getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            } else
                intent = new Intent(context, Utils.getActivity().getClass());

            if (intent == null)
                return;
            // The flags bring an existing instance of the activity to the front instead of
            // stacking a new one. NEW_TASK is needed because the context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are replaced by the latest. FLAG_IMMUTABLE is added from
            // Android M.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flags = flags | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pendingIntent;
            if (mNotificationIntent == null)
                pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
            else
                pendingIntent = PendingIntent.getActivity(context, 0, mNotificationIntent, flags);

            int largeIconId = 0;
            Bitmap imgLargeIcon = null;

            if (!TextUtils.isEmpty(mLargeIcon)) {
                // getIdentifier returns 0 when no drawable has that name, and then no large icon
                // is set.
                largeIconId = context.getResources().getIdentifier(mLargeIcon, "drawable", context.getPackageName());
                if (largeIconId != 0) {
                    imgLargeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
                }
            }

            // An unknown or empty small icon name falls back to the SDK's own drawable, because a
            // notification cannot be shown without a small icon.
            int smallIconId = R.drawable.ic_action_noti_small;
            if (!TextUtils.isEmpty(mSmallIcon)) {
                smallIconId = context.getResources().getIdentifier(mSmallIcon, "drawable", context.getPackageName());
                if (smallIconId == 0) smallIconId = R.drawable.ic_action_noti_small;
            }

            // Sound defaults to the system notification tone. A named raw resource replaces it
            // with an android.resource URI built from the package name and the resource id.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(!TextUtils.isEmpty(mSound)){
                int soundId = context.getResources().getIdentifier(mSound, "raw", context.getPackageName());
                if (soundId != 0) {
                    sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) return;

            final String channelName = context.getString(R.string.default_notification_channel_id);
            int chanelID = 1;

            // Each notification gets a new channel, numbered by a persisted counter
            if(Utils.loadInt(context,CHANNEL_ID) != 0 ){
                // A stored 0 gives channel 1, and a stored 4 gives 5, so the channel id is the
                // localized base name followed by 5. The new number is saved before the channel is
                // created.
                chanelID = Utils.loadInt(context,CHANNEL_ID) + 1;
            }
            Utils.saveInt(context,chanelID,CHANNEL_ID);

            String channelId = channelName+chanelID;
            // A channel's sound and importance are fixed once it is created, so a new channel for
            // each notification lets each one carry its own sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, mTitle, importance);
                notificationChannel.setDescription(mMessage);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                if(sound != null)
                    notificationChannel.setSound(sound, new AudioAttributes.Builder().build());
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(smallIconId)
                            .setWhen(System.currentTimeMillis())
                            .setContentText(mMessage)
                            .setColor(ContextCompat.getColor(context,R.color.blue))
                            .setContentTitle(mTitle)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

            if (imgLargeIcon != null)
                notificationBuilder.setLargeIcon(imgLargeIcon);

            // Before Android O there is no channel, so the sound is set on the builder instead.
            if (sound != null)
                notificationBuilder.setSound(sound);
            Notification notification = notificationBuilder.build();

            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception ex) {
            Log.w(TAG,"NotificationUIHelper failed to show notification. Message: " + ex.getMessage());
        }
    }
}
