package com.syverio.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.facebook.FacebookStandIn;
import com.google.firebase.FirebaseStandIn;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.splash.XGSplashActivity;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.data.utils.MessageSender;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

/**
 * Runs the program as Android would under Robolectric: launches XGSplashActivity, shows every activity the program
 * starts (handing results back), waits on the main looper, taps the screens, and reads Unity's messages and the
 * stand-in servers.
 */
public final class XGTestSupport {
    /**
     * Every screen shown in this test, in the order created. Index 0 is always the launcher, so it
     * exists before any started intent is read.
     */
    private static final List<Activity> screens = new ArrayList<>();

    private XGTestSupport() {
    }

    /**
     * Launches the program and gives its game activity once the game SDK has started in it. Robolectric gives each
     * test a new application but keeps static fields, so what a new process would start afresh is reset first: the
     * launcher's once-per-process start, the game's callback, the game SDK's instance, the data sender's role
     * session, the stand-ins.
     */
    public static Activity start() throws Exception {
        set(XGSplashActivity.class, null, "frameworkStarted", false);
        set(SYVERIO.class, SYVERIO.getInstance(), "userCallBack", null);
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        MessageSender.onLogoutFinish();
        UnityPlayer.currentActivity = null;
        UnityPlayer.messages.clear();
        BillingStandIn.reset();
        FacebookStandIn.reset();
        FirebaseStandIn.reset();
        // Cleared before the launcher is added, so index 0 is this test's launcher and not an
        // earlier test's.
        screens.clear();
        screens.add(Robolectric.buildActivity(XGSplashActivity.class).setup().get());
        // The finished PermissionActivity is awaited as well as the game activity, so a later tap
        // cannot land on the permission screen.
        await("the game SDK's start", () -> UnityPlayer.currentActivity != null
                && screens.stream().anyMatch(a -> a instanceof PermissionActivity && a.isFinishing()));
        return UnityPlayer.currentActivity;
    }

    /**
     * A null target sets a static field. A renamed field fails here with NoSuchFieldException.
     */
    private static void set(Class<?> type, Object target, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Logs in from the SDK's login screen as a guest, as a player would; gives the authInfo Unity received. */
    public static String loginAsGuest() throws Exception {
        // awaitUnity returns the newest match at once, so an earlier login's message would end the
        // wait before this login is done.
        UnityPlayer.messages.removeIf(m -> m[1].equals("onLoginSuccess"));
        SYVERIOUnity3DWrapper.getInstance().login("");
        tap("Play as guest");
        return awaitUnity("onLoginSuccess").getString("authInfo");
    }

    /** Runs the main looper and shows what the program starts until the condition holds (20 s at most). */
    public static void await(String what, BooleanSupplier done) {
        GameSdkTestSupport.await(what, 20, XGTestSupport::showStarted, done);
    }

    /**
     * Creates each activity started since (found through the manifest); one that finishes at once with a result
     * hands it to the screen that asked for it (the last one still open).
     */
    private static void showStarted() {
        try {
            IntentForResult started;
            // Each call takes one started intent off the queue, so the loop ends once every start
            // since the last pass has been shown.
            while ((started = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null) {
                ResolveInfo info = screens.get(0).getPackageManager().resolveActivity(started.intent, 0);
                // An intent no manifest activity answers, such as one meant for another app, is
                // dropped and not retried.
                if (info == null) {
                    continue;
                }
                // The result goes to the last screen that is not finishing, or to the last screen
                // if every one is finishing.
                Activity from = screens.get(screens.size() - 1);
                for (Activity a : screens) {
                    from = a.isFinishing() ? from : a;
                }
                Activity shown = Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), started.intent).setup().get();
                screens.add(shown);
                // A plain startActivity records a negative request code, so only starts made for a
                // result get one back. The result is handed back only when the screen finished
                // during setup.
                if (started.requestCode >= 0 && shown.isFinishing()) {
                    shadowOf(from).receiveResult(started.intent, shadowOf(shown).getResultCode(),
                            shadowOf(shown).getResultIntent());
                }
            }
        } catch (ClassNotFoundException e) {
            // The manifest names a class that is not on the test classpath.
            throw new AssertionError(e);
        }
    }

    /** Taps what shows that text (the open dialog first, then the top screen), as a player would. */
    public static void tap(String text) throws InterruptedException {
        // This is an array so the lambda can write the found view out.
        View[] view = new View[1];
        ShadowLooper.idleMainLooper(); // what is shown is drawn first
        await("'" + text + "' on the screen", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is searched before the activities because it draws over them.
            view[0] = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            // Screens are searched from the newest down, skipping finishing ones, so the top
            // screen wins when two show the same text.
            for (int i = screens.size() - 1; view[0] == null && i >= 0; i--) {
                view[0] = screens.get(i).isFinishing() ? null : find(screens.get(i).getWindow().getDecorView(), text);
            }
            return view[0] != null;
        });
        View v = view[0];
        // Text usually sits inside a clickable row or button, so the click goes to the nearest
        // clickable ancestor. If there is none, it goes to the top of the hierarchy.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // This runs what the click posted before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // isShown also rejects views under a hidden ancestor. contentEquals compares styled text
        // by its characters.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last message Unity received for that function whose text holds the fragment, or null. */
    private static JSONObject unity(String function, String fragment) {
        // The list is scanned under its own lock, newest first. m[1] is the function and m[2] the
        // message text.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] m = UnityPlayer.messages.get(i);
                // An empty fragment matches any message for the function.
                if (m[1].equals(function) && m[2].contains(fragment)) {
                    try {
                        return new JSONObject(m[2]);
                    } catch (Exception e) {
                        // A message that is not JSON fails the test, with its text as the reason.
                        throw new AssertionError(m[2], e);
                    }
                }
            }
        }
        return null;
    }

    /** Waits for Unity to receive a call of that function and gives its message (the last one). */
    public static JSONObject awaitUnity(String function) throws InterruptedException {
        await(function, () -> unity(function, "") != null);
        // This is looked up again after the wait, so a message newer than the one that ended the
        // wait is returned.
        return unity(function, "");
    }

    /** Waits for the generic callback Unity receives with that customInfo and gives its message. */
    public static JSONObject awaitGeneric(String customInfo) throws InterruptedException {
        // This matches only compact JSON with no space around the colon. Quotes in customInfo are
        // not escaped.
        String fragment = "\"customInfo\":\"" + customInfo + "\"";
        await("onXGGenericCallBack " + customInfo, () -> unity("onXGGenericCallBack", fragment) != null);
        return unity("onXGGenericCallBack", fragment);
    }

    /**
     * The messages the data stand-in keeps whose key (in the message or its batch's head) holds that value, oldest
     * first, each with its batch as "batch".
     */
    public static List<JSONObject> dataMessages(String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        try {
            JSONArray batches = new JSONArray(http("https://xg.example/__stub/batches", null));
            for (int i = 0; i < batches.length(); i++) {
                JSONArray content = batches.getJSONObject(i).getJSONArray("content");
                // optString gives an empty string when the head lacks the key.
                String inHead = batches.getJSONObject(i).getJSONObject("head").optString(key);
                for (int j = 0; j < content.length(); j++) {
                    // A match in the head selects every message of that batch.
                    if (value.equals(content.getJSONObject(j).optString(key)) || value.equals(inHead)) {
                        // put changes the message in place, so each found message carries its
                        // whole batch.
                        found.add(content.getJSONObject(j).put("batch", batches.getJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /** The body of a request to a stand-in server (with a body it is a POST); an error status fails. */
    public static String http(String url, String body) throws Exception {
        String[] answer = GameSdkTestSupport.http(body == null ? "GET" : "POST", url, body);
        // answer[0] is the status and answer[1] the body. A status that is not a number fails with
        // NumberFormatException.
        if (Integer.parseInt(answer[0]) >= 400) {
            throw new AssertionError(url + ": " + answer[0] + " " + answer[1]);
        }
        return answer[1];
    }
}
