/*
 * Exercises the wrapper's remaining calls from Unity: sharing, generic methods through
 * callXGMethod, role statistics sent to the data server, exit, the questionnaire, Facebook
 * analytics and calls that only answer that they are unsupported. It checks Unity's messages
 * together with what FacebookStandIn, FirebaseStandIn and the data and questionnaire servers
 * recorded. Each test relaunches through XGTestSupport.start, keeps the returned game activity for
 * its cache directory and registers the wrapper's callback again. Role ids carry System.nanoTime,
 * so messages on the shared data server can be filtered down to this test's role.
 */
package com.syverio.client;

import static com.syverio.client.XGTestSupport.await;
import static com.syverio.client.XGTestSupport.awaitGeneric;
import static com.syverio.client.XGTestSupport.awaitUnity;
import static com.syverio.client.XGTestSupport.dataMessages;
import static com.syverio.client.XGTestSupport.http;
import static com.syverio.client.XGTestSupport.loginAsGuest;
import static com.syverio.client.XGTestSupport.start;
import static com.syverio.client.XGTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookStandIn;
import com.google.firebase.FirebaseStandIn;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share, generic, data, questionnaire, Facebook and unsupported jobs as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class XGUnityFeaturesTest {
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
    /**
     * Unique per test, so dataMessages and the questionnaire server's per-role records pick out
     * only this test's entries.
     */
    private final String roleId = "r" + System.nanoTime();
    private Activity game;

    @Before
    public void startTheGame() throws Exception {
        game = start();
        unity.setCallback();
    }

    /**
     * The level is sent as a JSON string: role("6") gives "roleLevel":"6" with uid "u1" and server
     * "s1".
     */
    private String role(String level) {
        return "{\"uid\":\"u1\",\"roleId\":\"" + roleId + "\",\"roleName\":\"Hero\",\"roleType\":\"warrior\","
                + "\"roleLevel\":\"" + level + "\",\"serverId\":\"s1\",\"serverName\":\"S1\"}";
    }

    /**
     * Names in the order FirebaseStandIn recorded them, which lets tests compare the call order as
     * a list.
     */
    private static List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        FirebaseStandIn.events().forEach(e -> names.add(e.name));
        return names;
    }

    @Test
    public void sharesReachFacebookAndTheirResultReachesUnity() throws Exception {
        unity.openXgShare("{\"shareLinkUrl\":\"https://game.example/event\"}");
        assertEquals("share success.", awaitUnity("onShareSuccess").getString("msg"));
        // A real 8x8 PNG is written to the game's cache directory, so the picture path passed to
        // the share points to a decodable file.
        File picture = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The clear makes awaitUnity wait for the picture share's own onShareSuccess rather than
        // return the link share's.
        UnityPlayer.messages.clear();
        unity.xgShareViaChannel("{\"sharePicturePath\":\"" + picture + "\"}");
        awaitUnity("onShareSuccess");
        // Only the next Facebook dialog is cancelled, so xgShare reports onShareFail with "share
        // canceled.".
        FacebookStandIn.nextDialog(FacebookStandIn.Outcome.CANCEL);
        unity.xgShare("{\"shareLinkUrl\":\"https://game.example/event\"}");
        assertEquals("share canceled.", awaitUnity("onShareFail").getString("msg"));
    }

    @Test
    public void callXGMethodReachesEachGenericMethodOfTheChannel() throws Exception {
        loginAsGuest();
        // showCustomerSupport works even before any role has entered; tapping "X" closes the page
        // and the generic callback reports code 0.
        unity.callXGMethod("showCustomerSupport", "", "support0"); // before the role enters
        tap("X");
        assertEquals(0, awaitGeneric("support0").getInt("code"));
        unity.onEnterGame(role("3"));
        for (String method : new String[]{"getUserProfile", "getFriends", "inviteFriends", "showCustomerSupport",
                "spendVirtualCurrency", "earnVirtualCurrency", "tutorialBegin", "tutorialComplete"}) {
            assertTrue(method, unity.isMethodSupport(method));
        }
        unity.callXGMethod("getUserProfile", "", "profile");
        assertEquals("Stand-in Player", awaitGeneric("profile").getJSONObject("result").getString("name"));
        // Offset 1 with count 5 yields a single entry, "Friend Two".
        unity.callXGMethod("getFriends", "{\"offset\":1,\"count\":5}", "friends");
        JSONArray friends = awaitGeneric("friends").getJSONArray("result");
        assertEquals(1, friends.length());
        assertEquals("Friend Two", friends.getJSONObject(0).getString("name"));
        unity.callXGMethod("inviteFriends", "Join me", "invite");
        assertEquals("[\"200000000000004\"]", awaitGeneric("invite").getJSONArray("result").toString());
        unity.callXGMethod("showCustomerSupport", "", "support");
        tap("X"); // the player closes the support page
        assertEquals(0, awaitGeneric("support").getInt("code"));

        // Clears the events logged by the login and role entry above, so only the four calls below
        // are compared.
        FirebaseStandIn.reset();
        unity.callXGMethod("spendVirtualCurrency", "{\"value\":10}", "spend");
        unity.callXGMethod("earnVirtualCurrency", "{\"value\":20}", "earn");
        unity.callXGMethod("tutorialBegin", "{\"step\":1}", "begin");
        unity.callXGMethod("tutorialComplete", "{\"step\":9}", "complete");
        // Only begin and complete are awaited, and the event list must follow call order. The
        // value 20 passed as JSON number reaches Firebase as the string "20" on the second event,
        // earn_virtual_currency.
        assertEquals("tutorial begin success", awaitGeneric("begin").getString("result"));
        assertEquals("tutorial complete success", awaitGeneric("complete").getString("result"));
        assertEquals(Arrays.asList("spend_virtual_currency", "earn_virtual_currency", "tutorial_begin",
                "tutorial_complete"), firebaseEvents());
        assertEquals("20", FirebaseStandIn.events().get(1).params.getString("value"));
    }

    @Test
    public void customEventIsNamedByItsEventTypeKeyAndCarriesTheOtherKeys() throws Exception {
        // The eventType key names the Firebase event and is left out of its parameters; without it
        // the event is named "customEvent", even for an empty object.
        FirebaseStandIn.reset();
        unity.callXGMethod("customEvent", "{\"level\":\"3\",\"eventType\":\"open_bag\"}", "event1");
        unity.callXGMethod("customEvent", "{\"level\":\"4\"}", "event2");
        unity.callXGMethod("customEvent", "{}", "event3");
        // Awaiting event3, the last call, before reading the events ensures all three have been
        // logged.
        assertEquals(0, awaitGeneric("event3").getInt("code"));
        assertEquals(Arrays.asList("open_bag", "customEvent", "customEvent"), firebaseEvents());
        assertEquals("3", FirebaseStandIn.events().get(0).params.getString("level"));
        assertFalse(FirebaseStandIn.events().get(0).params.containsKey("eventType"));
        assertEquals("4", FirebaseStandIn.events().get(1).params.getString("level"));
    }

    @Test
    public void roleStatisticsAndPingReachTheDataServerAndTheAnalytics() throws Exception {
        // Adds testRole to the data messages that follow, which is how dataMessages("testRole",
        // roleId) picks out this test's messages.
        unity.addCommonAttribute("testRole", roleId);
        unity.onCreateRole(role("5"));
        unity.onEnterGame(role("5"));
        unity.onRoleLevelup(role("6"));
        unity.onNewUserMission(role("6"));
        unity.onEvent(role("6"), "e1", "open_bag", 3, "{bad json"); // the event goes without its properties
        unity.onMissionBegin(role("6"), "10", "f1", 3, 1, "Cave");
        unity.onMissionSuccess(role("6"), "10", "f1", 3, 1, "Cave");
        unity.onMissionFail(role("6"), "11", "f1", 3, 1, "Tower");
        unity.onVirtualCurrencyConsume(role("6"), 10, "gold", 100, "sword", 1, "shop");
        unity.onVirtualCurrencyPurchase(role("6"), 100, "gold", 1, "");
        unity.onVirtualCurrencyReward(role("6"), 50, "gold", 1, "daily", "v", "box");
        unity.onPrivateFunCodeUse(role("6"), "st", "md", "CODE1", "1");
        unity.onPublicFunCodeUse(role("6"), "CODE2", "o1", "1", "5");
        unity.onPayFinish("{\"roleId\":\"" + roleId + "\",\"productId\":\"gem_60\",\"payAmount\":99}");
        unity.onGameLoadConfig();
        unity.onGameLoadResource();
        unity.setPingServer("127.0.0.1");
        // device.heartbeat is not sent by any call here; it must arrive on its own once the role
        // has entered.
        Set<String> expected = new TreeSet<>(Arrays.asList("role.create", "role.enter", "device.heartbeat",
                "role.levelup", "role.newUserMission", "game.event", "mission.begin", "mission.success",
                "mission.fail", "currency.consume", "currency.purchase", "currency.reward", "funcode.private",
                "funcode.public", "pay.finish", "game.loadConfig", "game.loadResource", "network.delay"));
        Set<String> types = new TreeSet<>();
        // Messages reach the data server over time, so each poll adds the types found so far until
        // every expected type has appeared.
        await("every message at the data server", () -> {
            dataMessages("testRole", roleId).forEach(m -> types.add(m.optString("msgType")));
            return types.containsAll(expected);
        });
        Map<String, String> sessions = new HashMap<>();
        for (JSONObject m : dataMessages("testRole", roleId)) {
            // dataMessages returns messages oldest first, so putIfAbsent keeps each type's first
            // session id; isNull stores JSON null as Java null rather than the text "null".
            sessions.putIfAbsent(m.getString("msgType"), m.isNull("onlineSessionId") ? null : m.getString("onlineSessionId"));
            if (m.getString("msgType").equals("network.delay")) {
                assertEquals("127.0.0.1", m.getString("serverHost"));
                assertTrue(m.getBoolean("isPingPassed"));
            } else if (m.getString("msgType").equals("game.event")) {
                assertEquals("open_bag", m.getString("eventName"));
                assertFalse(m.has("properties"));
            }
        }
        // role.enter carries the session that the role's heartbeats carry
        assertNotNull(sessions.get("role.enter"));
        assertEquals(sessions.get("device.heartbeat"), sessions.get("role.enter"));
        // Of all the calls above, only role entry and level-up log Firebase events here, and
        // level_up carries the new level "6".
        assertEquals(Arrays.asList("join_group", "level_up"), firebaseEvents());
        assertEquals("6", FirebaseStandIn.events().get(1).params.getString("roleLevel"));
    }

    @Test
    public void exitLeavesTheExitDialogToTheGame() throws Exception {
        unity.onEnterGame(role("2"));
        // Unity gets onNoChannelExiter with an empty object, and the data server records game.exit
        // with exiter "game" under this role's id.
        unity.exit("");
        assertEquals("{}", awaitUnity("onNoChannelExiter").toString());
        await("the exit at the data server", () -> dataMessages("roleId", roleId).stream()
                .anyMatch(m -> m.optString("msgType").equals("game.exit") && m.optString("exiter").equals("game")));
    }

    @Test
    public void questionnaireIsFetchedForTheRoleAndAnsweredInItsDialog() throws Exception {
        // Seeds questionnaire q1 for server s1 and this role, so entering the game reports
        // hasQuestionnaire true.
        http("https://questionnaire.xg.example/__stub/questionnaire", "serverId=s1&roleId=" + roleId + "&id=q1&title=Survey");
        unity.onEnterGame(role("3"));
        assertTrue(awaitUnity("onQuestionnaireRefresh").getBoolean("hasQuestionnaire"));
        // Cleared so awaitUnity returns the refresh reply rather than the one sent on entering,
        // whose url is not checked.
        UnityPlayer.messages.clear();
        unity.refreshQuestionnaire(role("3"), "m1", "Cave", "{\"k\":1}");
        assertTrue(awaitUnity("onQuestionnaireRefresh").getString("url").contains("roleId=" + roleId));
        unity.openXgQuestionnaire(10, 90, "");
        // Submitting makes onQuestionnaireFinish name page q1, and the server then marks the
        // role's first questionnaire under "s1/" plus roleId as finished.
        tap("Submit");
        assertTrue(awaitUnity("onQuestionnaireFinish").getString("url").contains("/page/q1?"));
        assertTrue(new JSONObject(http("https://questionnaire.xg.example/__stub/questionnaires", null))
                .getJSONArray("s1/" + roleId).getJSONObject(0).getBoolean("finished"));
        UnityPlayer.messages.clear();
        // After q1 is finished, refreshing with quest info reports that no questionnaire is
        // available.
        unity.refreshQuestionnaireByQuestInfo(role("3"), "{\"missionId\":\"m2\",\"questId\":\"q2\"}");
        assertFalse(awaitUnity("onQuestionnaireRefresh").getBoolean("hasQuestionnaire"));
    }

    @Test
    public void facebookEventCallsGoToTheGameSdksFacebookAnalytics() throws Exception {
        loginAsGuest();
        FacebookStandIn.reset();
        unity.fbLogEvent("open_shop", "p1");
        unity.fbLogPurchase(4.99, "USD");
        unity.fbLoggerLevel(6, "USD");
        unity.fbLoggerTutorial("g1");
        // The events are read right after the calls with no await, so each call must log before it
        // returns. Each maps to one event: level 6 becomes the string parameter "6", and the
        // purchase amount is the event's valueToSum with a 0.001 tolerance.
        List<FacebookStandIn.Event> events = FacebookStandIn.events();
        assertEquals(4, events.size());
        assertEquals("open_shop", events.get(0).name);
        assertEquals("p1", events.get(0).params.getString("parameter"));
        assertEquals("fb_mobile_purchase", events.get(1).name);
        assertEquals(4.99, events.get(1).valueToSum, 0.001);
        assertEquals("USD", events.get(1).params.getString("fb_currency"));
        assertEquals("level_up", events.get(2).name);
        assertEquals("6", events.get(2).params.getString("level"));
        assertEquals("tutorial_complete", events.get(3).name);
        assertEquals("g1", events.get(3).params.getString("guideId"));
    }

    @Test
    public void featuresWithoutWorkAnswerNotSupported() throws Exception {
        String info = "{}";
        unity.bindAccount("");
        unity.openUserCenter("");
        unity.exchangeGiftCode("u1", roleId, "z1", "s1", "GIFT");
        unity.sendCaptcha("{\"mobile\":\"100\"}");
        unity.bindMobile("{\"mobile\":\"100\"}", "1234");
        unity.getBindInfo("cb1");
        unity.getBindInfoByMobile("cb2");
        unity.getBindInfoByUid("cb3");
        unity.openAnnounce("");
        unity.onOpenAnnouncement();
        unity.onCloseAnnouncement();
        unity.openWebActivity("a", "b", "c", "d", "e");
        unity.addLocalNotification(2030, 1, 1, 8, 0, 0, 1, 1, 1);
        unity.setNoDisturbMode(22, 0, 7, 0);
        unity.setNotificaitonOnForeground("true");
        unity.setPushCheck("true");
        unity.initXgLiveRtmpUrl("rtmp://live.example/x", 0);
        unity.xgLiveStart();
        unity.xgLiveStop();
        unity.invite(info);
        unity.requestChallenge(info);
        unity.updateAchivement(info);
        unity.showAchivement("");
        unity.xgFeedBack("u1", "slow", "mail");
        unity.setResourcePackageName("res");
        unity.releaseResource("");
        // Reads the messages right after the calls, so each unsupported reply must already be
        // posted. A reply with code 9998 has result "<name> is not supported"; stripping the
        // suffix leaves the name, and comparing TreeSets ignores order and repeats.
        Set<String> answered = new TreeSet<>();
        for (String[] m : UnityPlayer.messages) {
            // Every recorded message text must parse as JSON, or the test fails here.
            JSONObject message = new JSONObject(m[2]);
            if (m[1].equals("onXGGenericCallBack") && message.getInt("code") == 9998) {
                answered.add(message.getString("result").replace(" is not supported", ""));
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList("bindAccount", "openUserCenter", "exchangeGiftCode", "sendCaptcha",
                "bindMobile", "getBindInfo", "getBindInfoByMobile", "getBindInfoByUid", "openAnnounce",
                "onOpenAnnouncement", "onCloseAnnouncement", "openWebActivity", "addLocalNotification",
                "setNoDisturbMode", "setNotificaitonOnForeground", "setPushCheck", "initXgLiveRtmpUrl", "xgLiveStart",
                "xgLiveStop", "invite", "requestChallenge", "updateAchivement", "showAchivement", "xgFeedBack",
                "setResourcePackageName", "releaseResource")), answered);
    }
}
