package vng.com.gtsdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * Starts the game SDK on a plain game activity, signs a user in, waits, reads the stand-in servers, reads and taps the
 * alert.
 */
public final class GameSdkTestSupport {
    private GameSdkTestSupport() {
    }

    /**
     * A fresh GTSDK.INIT (the SDK keeps its instance in a static field, so an earlier test's one is dropped); the
     * PermissionActivity it starts is left unrun.
     */
    public static Activity start() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so INIT is not ignored as a second call.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        GTSDK.INIT(game, new ArrayList<String>(), new GTSDK.GTSDKListener() {
            public void onComplete() {
            }

            public void onFail(int code, String message) {
            }
        });
        // Drops the PermissionActivity intent, so mainActivity() and other queue reads see only
        // later starts. That activity is never built, so the listener is never called.
        shadowOf(game).getNextStartedActivity();
        return game;
    }

    /** Saves a guest as the current user, the way the login adapters do after a login. */
    public static UserInfo signIn(String userId) {
        // userId is pasted into the JSON unescaped and must not hold quotes or backslashes. For
        // "9001-5" the sessionId is "session-9001-5".
        UserInfo user = new UserInfo("{\"userId\":\"" + userId + "\",\"displayName\":\"Guest " + userId
                + "\",\"sessionId\":\"session-" + userId + "\",\"type\":5,\"lastUpdateSession\":0}");
        user.store = Utils.getStore();
        user.save();
        return user;
    }

    public static void signOut() {
        // Only the last login type is reset; the saved user record is not removed.
        Utils.saveInt(0, "lastLoginType");
    }

    /** The MainActivity that MainActivity.show started from act, created. */
    public static MainActivity mainActivity(Activity act) {
        Intent intent;
        // Each read pops one intent, so other activities started before it are skipped and used
        // up. If none is a MainActivity, the test fails.
        while ((intent = shadowOf(act).getNextStartedActivity()) != null) {
            if (MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("MainActivity not started");
    }

    /** Runs the main looper (where the SDK's HTTP callbacks land) until the condition holds, 15 s at most. */
    public static void await(String what, BooleanSupplier condition) {
        await(what, 15, () -> { }, condition);
    }

    /**
     * Runs the main looper, its clock following the wall clock as on a device (timers come due), and then step, until
     * the condition holds.
     */
    public static void await(String what, int seconds, Runnable step, BooleanSupplier condition) {
        // last moves forward on each pass, so the looper is advanced by the wall time that passed.
        // After about forty passes of about 25 ms, a 1 s timer has come due.
        long last = System.currentTimeMillis();
        // The 1000L makes the multiplication long.
        long end = last + seconds * 1000L;
        while (true) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            step.run();
            // The condition is checked before the deadline, so it still counts if it holds on the
            // last pass. The message includes the alert on screen, which often explains why.
            if (condition.getAsBoolean()) {
                return;
            }
            if (now > end) {
                fail("timed out waiting for " + what + "; alert: " + alert());
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Status code and body of a request to a stand-in server; of a redirect, "302" and its target. */
    public static String[] http(String method, String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the caller sees the 302 and its Location instead of
            // the target's body.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            if (code == 302) {
                return new String[]{"302", c.getHeaderField("Location")};
            }
            // For 400 and up, getInputStream throws, so the error stream is read. It can be null,
            // which gives an empty body.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            return new String[]{String.valueOf(code), bytes.toString("UTF-8")};
        } catch (Exception e) {
            // Any network or parse failure fails the test, with the URL as the message.
            throw new AssertionError(url, e);
        }
    }

    /** What the SDK root stand-in logged. */
    public static String sdkLog() {
        return http("GET", "https://sdk.example/__stub/sdk/log", null)[1];
    }

    /** The billing stand-in server's state, or a control call to it. */
    public static JSONObject billing(String path) throws JSONException {
        return new JSONObject(http("GET", "https://billing.example/__stub/billing" + path, null)[1]);
    }

    /** The order the billing server issued for this appTransID, or null. */
    public static JSONObject billingOrder(String appTransID) throws JSONException {
        // An empty path reads the whole server state.
        JSONArray orders = billing("").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (appTransID.equals(orders.getJSONObject(i).optString("appTransID"))) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    /** The message of the SDK alert on screen, or null. */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when no dialog was shown, it is hidden, or it has no message view and so is not an
        // SDK alert.
        if (d == null || !d.isShowing() || d.findViewById(R.id.lblMsg) == null) {
            return null;
        }
        return ((TextView) d.findViewById(R.id.lblMsg)).getText().toString();
    }

    public static String tapAlert() {
        return tapAlert(() -> { });
    }

    /** Waits for the SDK's alert (running step meanwhile), taps its button and gives back the alert's message. */
    public static String tapAlert(Runnable step) {
        await("an alert", 20, step, () -> alert() != null);
        // The message is read before the tap, since the tap may dismiss the dialog.
        String message = alert();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.boxBtn)).getChildAt(0).performClick();
        // Runs the work the click posted, then step once more so its effects are seen.
        ShadowLooper.idleMainLooper();
        step.run();
        return message;
    }
}
