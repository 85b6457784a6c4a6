package vng.com.gtsdk.social;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.social.SocialListener;

/**
 * Starts the game SDK on a plain game activity and plays the screens the social calls open: the next activity the
 * code started is created, and a stand-in screen started for a result hands its result back to the one that asked.
 */
final class SocialKitDrive {
    static Activity game;
    /**
     * The SDK screen now running, or null when none is; at most one is kept alive.
     */
    private static ActivityController<? extends Activity> main;

    /** What a social call's listener got. */
    static final class Got<T> implements SocialListener<T> {
        T value;
        String fail;
        boolean cancelled;

        public void onSuccess(T result) {
            value = result;
        }

        public void onFail(String message) {
            fail = message;
        }

        public void onCancel() {
            cancelled = true;
        }
    }

    private SocialKitDrive() {
    }

    /** Fresh stand-ins, then GTSDK.INIT from a plain game activity (its PermissionActivity left unrun). */
    static void start() {
        FacebookStandIn.reset();
        GoogleSignInStandIn.reset();
        main = null;
        // INIT starts its PermissionActivity; started() drops that start so next() sees only what
        // the social calls open.
        game = GameSdkTestSupport.start();
        started();
    }

    /** The next activity started by any activity, or null. */
    static ShadowActivity.IntentForResult started() {
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /** Creates and starts the activity started last (an SDK screen replaces the finished one before it). */
    static Activity next() {
        ShadowActivity.IntentForResult r = started();
        assertNotNull("no activity started", r);
        // An SDK screen replaces the old one, which is torn down first so only one MainActivity
        // stays alive.
        boolean sdk = MainActivity.class.getName().equals(r.intent.getComponent().getClassName());
        if (sdk && main != null) {
            main.pause().stop().destroy();
        }
        // setup() runs the activity to resumed; the idle below then runs the work it posted.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type(r.intent), r.intent).setup();
        if (sdk) {
            main = c;
        }
        idle();
        return c.get();
    }

    /** Closes the SDK screen the way GTSDK.close does, and lets it stop. */
    static void closeSdkScreen() {
        GTSDK.shared.close();
        // GTSDK.close only asks the screen to finish, so its lifecycle is ended here by hand.
        main.pause().stop().destroy();
        main = null;
        idle();
    }

    /** Runs the stand-in screen host started for a result, hands its result back to host, returns its request. */
    static Intent answer(Activity host) {
        ShadowActivity.IntentForResult r = started();
        assertNotNull("no screen started", r);
        Activity screen = Robolectric.buildActivity(type(r.intent), r.intent).create().get();
        // The screen's own starting intent goes back with its result, so host can match it to its
        // request.
        shadowOf(host).receiveResult(r.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return r.intent;
    }

    static void idle() {
        // Runs the main looper's posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Activity> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
