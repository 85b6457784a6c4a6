/*
 * Checks that GTAnalytics and GTSDK.sendLog deliver events over three websocket paths, reading
 * back what an admin endpoint kept for each path. It also checks that Facebook and Firebase custom
 * events reach their recording classes. Each test tags its logs with a mark built from
 * System.nanoTime, so entries kept from earlier tests never match. setUp starts the SDK, signs in
 * user 8001 and resets both event recorders.
 */
package vng.com.gtsdk.core.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.http;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookStandIn;
import com.google.firebase.FirebaseStandIn;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.GameSdkTestSupport;

/** GTAnalytics over the three data-ingestion websockets (stand-in), the Facebook and Firebase event stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final String mark = "m" + System.nanoTime();
    private Activity game;

    @Before
    public void setUp() {
        game = GameSdkTestSupport.start();
        GameSdkTestSupport.signIn("8001-5");
        FacebookStandIn.reset();
        FirebaseStandIn.reset();
    }

    private static Bundle marked(String mark) {
        Bundle data = new Bundle();
        data.putString("mark", mark);
        return data;
    }

    /** The kept log on socket path whose "mark" is mark, or null. */
    private static JSONObject arrived(String path, String mark) {
        // Returns the first kept entry whose path matches exactly and whose log has this mark;
        // entries without a mark read as empty and never match.
        try {
            JSONArray logs = new JSONArray(http("GET", "https://ingestion-admin.example/__stub/logs", null)[1]);
            for (int i = 0; i < logs.length(); i++) {
                JSONObject kept = logs.getJSONObject(i);
                if (kept.getString("path").equals(path) && mark.equals(kept.getJSONObject("log").optString("mark"))) {
                    return kept;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject awaitLog(String path, String mark) {
        // Polls the admin endpoint on each looper pass for up to 15 s, then fetches once more to
        // return the entry.
        await(mark + " on " + path, () -> arrived(path, mark) != null);
        return arrived(path, mark);
    }

    @Test
    public void eventsReachEachSocketWithTheSdkFieldsAndTheEventStandIns() throws Exception {
        GTAnalytics.getInstance().facebookCustomEvent("guild_war", marked(mark));
        GTAnalytics.getInstance().firebaseCustomEvent("boss_kill", marked(mark));
        HashMap<String, String> log = new HashMap<>();
        log.put("mark", mark);
        log.put("EventType", "Custom");
        GTSDK.sendLog(log);

        JSONObject facebook = awaitLog("/sdk-facebook/v1.1", mark);
        // Each path's entry carries its own token; this is the Facebook socket's.
        assertEquals("test-facebook-socket-token", facebook.getString("token"));
        assertEquals("guild_war", facebook.getJSONObject("log").getString("EventType"));
        // A Facebook custom event carries the event name as EventType and adds the Facebook ID
        // field.
        assertEquals("100000000000001", facebook.getJSONObject("log").getString("fb_facebook_id"));
        JSONObject firebase = awaitLog("/sdk-google/v1.1", mark);
        assertEquals("test-firebase-socket-token", firebase.getString("token"));
        assertEquals("boss_kill", firebase.getJSONObject("log").getString("EventType"));
        JSONObject sdk = awaitLog("/sdk/v1.1", mark).getJSONObject("log");
        // sendLog adds the game ID, the user ID without its dash suffix and the SDK version to the
        // caller's fields.
        assertEquals("jxqytest", sdk.getString("GameID"));
        assertEquals("8001", sdk.getString("gt_user_id"));
        assertEquals(GTSDK.getVersion(), sdk.getString("vng_ge_sdk_version"));
        // EventTime depends on the clock, so only its yyyy-MM-dd HH:mm:ss shape is checked.
        assertTrue(sdk.getString("EventTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        assertEquals("guild_war", FacebookStandIn.events().get(0).name);
        assertEquals("boss_kill", FirebaseStandIn.events().get(0).name);
    }

    @Test
    public void logsSentBeforeTheServerAnswersGoOverTheSocketsAlreadyOpening() {
        // Three logs are sent right after INIT, before the sockets are up; the last one is awaited
        // to show all of them went through.
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> log = new HashMap<>();
            log.put("mark", mark + i);
            GTSDK.sendLog(log);
        }
        awaitLog("/sdk/v1.1", mark + "2");
        await("the three sockets", () -> opened() >= 3);
        // Exactly three connections opened, so the early logs caused no extra sockets.
        assertEquals(3, opened());
    }

    /** Sockets opened in this test (each logs its connection). */
    private static long opened() {
        // Counts GTSDK_Socket lines starting with "Connection : "; ShadowLog keeps every line
        // logged during the test.
        return ShadowLog.getLogsForTag("GTSDK_Socket").stream().filter(l -> l.msg.startsWith("Connection : ")).count();
    }

    @Test
    public void aChannelCallArrivesAsAFirebaseEvent() throws Exception {
        // A channel login call reaches Firebase only. It arrives on the Google path with EventType
        // login, and Firebase records exactly one event.
        GTAnalytics.sendEvent(game).login(marked(mark + "login"));
        assertEquals("login", awaitLog("/sdk-google/v1.1", mark + "login").getJSONObject("log").getString("EventType"));
        assertEquals(1, FirebaseStandIn.events().size());
    }
}
