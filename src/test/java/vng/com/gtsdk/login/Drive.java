package vng.com.gtsdk.login;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * Runs the SDK as a device would under Robolectric: activities the code starts are created (the one below paused),
 * finished ones destroyed with their result handed back, and the main looper idled while waiting. Also taps views,
 * answers alerts and talks to the stand-in servers.
 */
final class Drive {
    /** What the game's listener got. */
    static final class Result implements LoginListener {
        UserInfo user;
        Error error;

        @Override
        public void onSuccess(UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onFail(Error e) {
            error = e;
        }

        boolean done() {
            return user != null || error != null;
        }
    }

    /**
     * Parallel to requestCodes: entry i of each belongs to the same activity, and index 0 is
     * always the game, which is never removed.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * A negative code means the activity was not started for a result, so none is handed back when
     * it finishes.
     */
    private static final List<Integer> requestCodes = new ArrayList<>();
    static Activity game;
    /** Pages handed to the browser (intents with no activity of the app). */
    static final List<Intent> browsed = new ArrayList<>();

    private Drive() {
    }

    /** Fresh stand-ins and SDK state, then GTSDK.INIT from a plain game activity, as the channel does. */
    static Activity start() {
        http("POST", "https://sdk.example/__stub/sdk/reset", "");
        http("POST", "https://portal.example/__stub/portal/reset", "");
        FacebookStandIn.reset();
        GoogleSignInStandIn.reset();
        AuthorizationManagementActivity.account = "ciam.player";
        AuthorizationManagementActivity.cancel = false;
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        BaseLoginViewController.s_loginChannels = null;
        BootInfo.shared = null;
        ExtManager.shared = new ExtManager();
        stack.clear();
        requestCodes.clear();
        browsed.clear();
        // The bottom of the stack: a plain activity standing in for the game, resumed by setup().
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        stack.add(c);
        // -1 so the game never gets a result handed to it.
        requestCodes.add(-1);
        game = c.get();
        // An array so the anonymous listener can set it from inside.
        final boolean[] ready = new boolean[1];
        GTSDK.INIT(game, new ArrayList<String>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                ready[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                fail(message);
            }
        });
        // INIT may finish on later looper turns, so the device runs until onComplete fires.
        until(() -> ready[0]);
        return game;
    }

    /** Runs the device until cond holds (at most 20 s). */
    static void until(BooleanSupplier cond) {
        GameSdkTestSupport.await("the device", 20, Drive::step, cond);
    }

    private static void step() {
        ShadowLooper.idleMainLooper();
        ShadowActivity any = shadowOf(game);
        Intent next;
        // Each pass takes one started intent and pops the matching for-result entry next, so the
        // two queues stay in step. The game's shadow is asked for starts made by any activity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            int code = any.getNextStartedActivityForResult().requestCode;
            // An intent with no component names no class to create. It is kept as a page for the
            // browser and never put on the stack.
            if (next.getComponent() == null) {
                browsed.add(next);
                continue;
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A top that is already finishing is not paused here; the loop below tears it down.
            if (!top.get().isFinishing()) {
                top.pause();
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, next).setup());
                requestCodes.add(code);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Lets the new activity's posted work run, which may start further activities read on
            // the next pass.
            ShadowLooper.idleMainLooper();
        }
        // Walks down from the top and stops above index 0. Removing at i leaves the lower indices
        // valid for the rest of the walk.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() && !a.isDestroyed()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                int code = requestCodes.remove(i);
                // After the removal the list is one shorter, so size == i means the removed
                // activity was the top.
                boolean wasTop = i == stack.size();
                c.pause().stop().destroy();
                Activity below = stack.get(i - 1).get();
                if (code >= 0) {
                    ShadowActivity sa = shadowOf(a);
                    // The finished activity's own intent goes back with its result code and data,
                    // the way the framework answers startActivityForResult.
                    shadowOf(below).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
                }
                // The activity below is resumed only when it becomes the top and is not itself
                // finishing; a finishing one is removed on a later step of the walk.
                if (wasTop && !below.isFinishing()) {
                    stack.get(i - 1).resume();
                }
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /** The activity on top. */
    static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** A view of the screen on top of the SDK's stack. */
    static <T extends View> T view(int id) {
        T v = shown(id);
        assertTrue("no shown view " + id, v != null);
        return v;
    }

    private static <T extends View> T shown(int id) {
        // Nothing is shown while no SDK screen is open or before a view controller exists.
        if (MainActivity.currentActivity == null || GTSDK.shared.currentViewController() == null) {
            return null;
        }
        T v = GTSDK.shared.currentViewController().getView().findViewById(id);
        // A view that exists but is hidden counts as absent, so waitFor only returns once it can
        // be seen.
        return v != null && v.isShown() ? v : null;
    }

    static void click(int id) {
        view(id).performClick();
    }

    static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Waits for the login to end and the SDK screen to close. */
    static void closed(Result r) {
        // Both conditions are needed: the listener can fire before the SDK screen has gone.
        until(() -> r.done() && MainActivity.currentActivity == null);
    }

    /** Waits for the SDK screen to show the view. */
    static void waitFor(int id) {
        until(() -> shown(id) != null);
    }

    /** The login form's buttons, row by row: their channel codes. */
    static List<String> channels() {
        List<String> codes = new ArrayList<>();
        ViewGroup rows = view(R.id.LinearLayout_login_channels);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int b = 0; b < row.getChildCount(); b++) {
                codes.add(((GTLoginButton) row.getChildAt(b)).loginInfo.type);
            }
        }
        return codes;
    }

    /** Opens the login form (showLogin) and taps a channel's button. */
    static void tapChannel(String code) {
        ViewGroup rows = view(R.id.LinearLayout_login_channels);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int b = 0; b < row.getChildCount(); b++) {
                if (((GTLoginButton) row.getChildAt(b)).loginInfo.type.equals(code)) {
                    row.getChildAt(b).performClick();
                    return;
                }
            }
        }
        // Reached only when no button on any row carries the code.
        fail("no button " + code);
    }

    /** Waits for an alert, taps its button and returns its message. */
    static String answerAlert() {
        return GameSdkTestSupport.tapAlert(Drive::step);
    }

    /** One request to a stand-in server: the answer's body (of a redirect, its target). */
    static String http(String method, String url, String body) {
        // Element 1 of the stub's answer is the body, or the target when the answer is a redirect.
        return GameSdkTestSupport.http(method, url, body)[1];
    }

    static String portal() {
        return http("GET", "https://portal.example/__stub/portal", null);
    }
}
