package vng.com.gtsdk.core.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

/**
 * Receives the local push alarms set by Utils.setAlarmManager and shows the stored message as a
 * notification titled with the app name. A shown push is removed from the stored list.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "local_push_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is 0 when the extra is missing.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String message = Utils.loadAlarmContent(context, id);
        // Removed before the emptiness check, so an entry with no message is cleared as well.
        Utils.removeAlarm(context, id);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        new NotificationUIHelper(GameInfo.getAppName(context), message)
                .setNotificationId(id)
                .show(context);
    }
}
