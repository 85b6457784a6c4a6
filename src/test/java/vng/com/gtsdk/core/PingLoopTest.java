package vng.com.gtsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ping/latency loop INIT starts, against the ping-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PingLoopTest {
    private static final String STUB = "https://ping-service.example/__stub/";

    private static JSONObject state() {
        try {
            return new JSONObject(http("GET", STUB + "state", null)[1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject pushFor(String host) {
        JSONArray pushes = state().optJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            if (host.equals(pushes.optJSONObject(i).optString("ping_host"))) {
                return pushes.optJSONObject(i);
            }
        }
        return null;
    }

    @After
    public void restoreStandIn() {
        http("POST", STUB + "reset", "");
    }

    @Test
    public void pingsEnabledTargetsPushesResultsAndKeepsFetchingAfterAFailure() throws Exception {
        http("POST", STUB + "reset", "");
        http("POST", STUB + "config", "{\"reload_time\":1,\"target\":["
                + "{\"id\":1,\"name\":\"127.0.0.1\",\"period\":60,\"packet_size\":16,\"packet\":1,\"ping\":1},"
                + "{\"id\":2,\"name\":\"localhost\",\"period\":1,\"packet_size\":16,\"packet\":1,\"ping\":0}]}");
        GameSdkTestSupport.start();

        await("a ping result for the enabled target", () -> pushFor("127.0.0.1") != null);
        JSONObject push = pushFor("127.0.0.1");
        assertEquals("jxqytest", push.getString("code"));
        assertTrue(push.getJSONObject("ping_result").getBoolean("alive"));
        assertEquals("0", push.getJSONObject("ping_result").getString("packetLoss"));

        await("the config fetched again after reload_time", () -> state().optInt("fetches") >= 2);
        http("POST", STUB + "fail", "");
        await("the failed fetch", () -> state().optInt("failures") == 1);
        int failedAt = state().optInt("fetches");
        await("a retry after the failed fetch", () -> state().optInt("fetches") > failedAt);
        assertEquals(null, pushFor("localhost"));
    }
}
