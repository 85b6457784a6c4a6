/*
 * Checks the ping loop that INIT starts, using the ping service's /__stub/ endpoints to set the
 * target config, read fetch counters and pushes, and force a failing fetch. The service is reset
 * before each test's config and again after it, so counters and pushes start at zero. The second
 * test replaces the SDK's private timerTasks list by reflection. This holds back a timer's check
 * until a refresh has started, while uncaught exceptions from any thread are collected.
 */
package vng.com.gtsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.http;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSDK;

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

    /**
     * Gives the first push whose ping_host matches, or null. It expects the state to carry a
     * pushes array.
     */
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
        // Runs after every test, failed ones included, so the fail switch and config do not reach
        // the next test.
        http("POST", STUB + "reset", "");
    }

    @Test
    public void pingsEnabledTargetsPushesResultsAndKeepsFetchingAfterAFailure() throws Exception {
        http("POST", STUB + "reset", "");
        // Target 1 is enabled (ping 1) with period 60, and target 2 is disabled (ping 0) with
        // period 1. A reload_time of 1 makes further fetches come quickly enough for the awaits.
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
        // Makes the next config fetch fail; the failedAt count then shows the loop keeps fetching
        // after it.
        http("POST", STUB + "fail", "");
        await("the failed fetch", () -> state().optInt("failures") == 1);
        int failedAt = state().optInt("fetches");
        await("a retry after the failed fetch", () -> state().optInt("fetches") > failedAt);
        // localhost is on the shorter period but has ping 0, so it never yields a push across
        // several fetches.
        assertEquals(null, pushFor("localhost"));
    }

    @Test
    public void aConfigRefreshDuringAPingCrashesNoTimer() throws Exception {
        http("POST", STUB + "reset", "");
        http("POST", STUB + "config", "{\"reload_time\":1,\"target\":["
                + "{\"id\":1,\"name\":\"127.0.0.1\",\"period\":1,\"packet_size\":16,\"packet\":1,\"ping\":1}]}");
        // Released by the first get() on the list, which is when a refresh starts walking the
        // timers.
        CountDownLatch refreshing = new CountDownLatch(1);
        AtomicInteger rechecks = new AtomicInteger();
        // The SDK's list of ping timers, holding a timer's check after its ping until a refresh starts cancelling.
        ArrayList<Timer> timers = new ArrayList<Timer>() {
            @Override
            public boolean contains(Object timer) {
                // Membership is read before waiting, so the answer reflects the list as it was
                // before the refresh. The wait lasts up to 3 s for a refresh, then 200 ms more
                // while the refresh runs.
                boolean kept = super.contains(timer);
                try {
                    refreshing.await(3, TimeUnit.SECONDS);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                rechecks.incrementAndGet();
                return kept;
            }

            @Override
            public Timer get(int index) {
                // Any get releases the held checks; further countDown calls past zero do nothing.
                refreshing.countDown();
                return super.get(index);
            }
        };
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on timer threads are collected instead of ending the run; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GameSdkTestSupport.start();
            Field timerTasks = GTSDK.class.getDeclaredField("timerTasks");
            timerTasks.setAccessible(true);
            // Set after start(), so the loop's later uses of timerTasks go through the overriding
            // list.
            timerTasks.set(GTSDK.shared, timers);
            await("the first timer's check after a refresh", () -> rechecks.get() > 0);
            // Lets the released check run on before crashes is read.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing the string form puts any caught exception into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
