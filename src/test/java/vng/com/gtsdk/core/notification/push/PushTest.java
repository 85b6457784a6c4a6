/*
 * Checks how FCM messages and scheduled local pushes become notifications. deliver hands a message
 * to GTFirebaseMessagingService, takes the work item it enqueued from the shadow scheduler, and
 * runs GTNotificationJobIntentService on that item by hand. shown reads the title and text of the
 * latest notification. The second test opens the login screen so that the bootstrap schedules two
 * alarms, then fires the earlier one.
 */
package vng.com.gtsdk.core.notification.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.notification.push.fcm.GTFirebaseMessagingService;

/** FCM messages shown through the job service, and the bootstrap's local pushes shown when their alarm fires. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.WorkKeepingJobScheduler.class)
public class PushTest {
    /** The system's job scheduler, keeping the work it is given for the job service (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so deliver can read it; it survives across tests, so setUp clears it.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Recorded before handing on, because the shadow's own enqueue does not keep the work
            // item.
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    private Activity game;

    @Before
    public void setUp() {
        game = GameSdkTestSupport.start();
        WorkKeepingJobScheduler.work.clear();
    }

    private String[] shown() {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Reads only the most recent notification; with none posted, the index would be -1 and get
        // would throw.
        Bundle extras = all.get(all.size() - 1).extras;
        return new String[]{extras.getString(Notification.EXTRA_TITLE), extras.getString(Notification.EXTRA_TEXT)};
    }

    /** Hands an FCM message to the SDK's messaging service, then runs the job service on the work it enqueued. */
    private String[] deliver(Bundle message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // startCommand hands the message to the service, which must enqueue exactly one work item,
        // as asserted next.
        Robolectric.buildService(GTFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        assertEquals(1, WorkKeepingJobScheduler.work.size());
        // The scheduler does not run the job service here, so onHandleWork gets the enqueued
        // intent directly. Removing the item leaves the list empty for the next delivery.
        Robolectric.buildService(GTNotificationJobIntentService.class).create().get()
                .onHandleWork(WorkKeepingJobScheduler.work.remove(0).getIntent());
        return shown();
    }

    @Test
    public void pushesShowTheirTitleOrTheAppName() {
        Bundle notification = new Bundle();
        // The gcm.notification keys make a notification message with its own title and body.
        notification.putString("gcm.notification.title", "Spring event");
        notification.putString("gcm.notification.body", "Double XP today");
        assertArrayEquals(new String[]{"Spring event", "Double XP today"}, deliver(notification));

        Bundle data = new Bundle();
        // A data message with only "message" has no title, so the app name is shown instead.
        data.putString("message", "Guild war at 20:00");
        assertArrayEquals(new String[]{GameInfo.getAppName(game), "Guild war at 20:00"}, deliver(data));
    }

    @Test
    public void theBootstrapsLocalPushesShowWhenTheirAlarmFires() {
        // Opening the login starts MainActivity. Creating it runs the bootstrap, which schedules
        // the local pushes and saves their alarm IDs.
        GTLoginManager.showLogin(game, new LoginListener() {
            public void onSuccess(UserInfo userInfo) {
            }

            public void onFail(Error error) {
            }
        });
        GameSdkTestSupport.mainActivity(game);
        GameSdkTestSupport.await("the local pushes of the bootstrap", () -> Utils.loadListAlarmID().size() == 2);

        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        // ScheduledAlarm sorts by trigger time, so index 0 is the one due first.
        Collections.sort(scheduled);
        // The triggers are (86400 - 3600) = 82800 s apart, that is 82,800,000 ms, with 5 s allowed
        // for the time spent scheduling.
        assertEquals((86400 - 3600) * 1000L, scheduled.get(1).getTriggerAtMs() - scheduled.get(0).getTriggerAtMs(), 5000);
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        // The alarm's broadcast is handled on the main looper, which must run before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{GameInfo.getAppName(game), "Your stamina is full again."}, shown());
        // Firing one alarm removes its ID from the saved list, leaving the other.
        assertEquals(1, Utils.loadListAlarmID().size());
    }
}
