/*
 * Drives the account and pay calls that Unity makes on SYVERIOUnity3DWrapper against a freshly
 * launched game. It then checks what Unity received in UnityPlayer.messages against the game SDK's
 * current user, the recharge server's order list and the billing records. Each test starts from
 * XGTestSupport.start and registers the wrapper's callback again, so state from an earlier test
 * does not carry over. Trade numbers come from System.nanoTime, so one test cannot match orders
 * another test left on the shared servers.
 */
package com.syverio.client;

import static com.syverio.client.XGTestSupport.await;
import static com.syverio.client.XGTestSupport.awaitUnity;
import static com.syverio.client.XGTestSupport.http;
import static com.syverio.client.XGTestSupport.loginAsGuest;
import static com.syverio.client.XGTestSupport.start;
import static com.syverio.client.XGTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.billing;
import static vng.com.gtsdk.core.GameSdkTestSupport.billingOrder;

import android.util.Base64;

import com.android.billingclient.api.BillingStandIn;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.data.utils.XGTraceUtils;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.UserInfo;

/** Account and pay jobs as Unity calls them through SYVERIOUnity3DWrapper. */
@RunWith(RobolectricTestRunner.class)
public class XGUnityAccountTest {
    /**
     * The wrapper is a process-wide singleton, so every test talks to the same object; start sets
     * SYVERIO's userCallBack to null, which is why startTheGame calls setCallback after it.
     */
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
    /**
     * Unique per test instance, for example "G123456789"; tests append "a", "b" or "x" to get
     * several distinct trade numbers or role ids from one base.
     */
    private final String trade = "G" + System.nanoTime();

    @Before
    public void startTheGame() throws Exception {
        start();
        unity.setCallback();
    }

    /**
     * Puts the same cents value in payAmount and totalAmount: pay("G1a", "gem_60", 99) gives
     * ..."payAmount":99,"totalAmount":99. Values are concatenated without escaping, so the trade
     * number and product id must not contain quotes.
     */
    private static String pay(String gameTradeNo, String productId, int cents) {
        return "{\"roleId\":\"r1\",\"serverId\":\"s1\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                + "\"gameTradeNo\":\"" + gameTradeNo + "\",\"payAmount\":" + cents + ",\"totalAmount\":" + cents + "}";
    }

    /**
     * optString gives an empty string for a missing key, so an entry without the key matches only
     * an empty value; the first match wins, and null means no entry matched.
     */
    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The order the recharge stand-in issued for the game's trade number. */
    private static JSONObject xgOrder(String gameTradeNo) throws Exception {
        // Fetches the recharge server's whole order list on each call; null means no order was
        // issued for that trade number.
        return find(new JSONArray(http("https://recharge.xg.example/__stub/orders", null)), "gameTradeNo", gameTradeNo);
    }

    @Test
    public void loginLogoutAndSwitchAccountTellUnityTheUser() throws Exception {
        // authInfo is Base64 of a JSON object whose uid and token must equal the game SDK's
        // current userId and sessionId.
        String authInfo = loginAsGuest();
        JSONObject auth = new JSONObject(new String(Base64.decode(authInfo, Base64.DEFAULT), StandardCharsets.UTF_8));
        UserInfo user = GTSDK.currentUserInfo();
        assertEquals(user.userId, auth.getString("uid"));
        assertEquals(user.sessionId, auth.getString("token"));
        assertEquals(user.userId, XGTraceUtils.getUidByAuthInfo(authInfo));
        // a server that reads authInfo from a form gets its '+' as spaces
        assertEquals("u1", XGTraceUtils.getUidByAuthInfo(
                URLDecoder.decode(AuthService.authInfo("c", "p", "tk~42", "u1", "a", ""), "UTF-8")));
        // After login the token is the authInfo itself and the user state is "1"; after logout the
        // state is "0" and the token is null.
        assertEquals(authInfo, unity.getToken());
        assertEquals("1", unity.getUserState());
        assertEquals("vngjw1mhk", unity.getChannelId());

        unity.logout("");
        assertEquals(0, awaitUnity("onLogoutFinish").getInt("code"));
        assertNull(GTSDK.currentUserInfo());
        assertEquals("0", unity.getUserState());
        assertNull(unity.getToken());

        // the guest comes back as the same user, then switches account
        assertEquals(user.userId, XGTraceUtils.getUidByAuthInfo(loginAsGuest()));
        // Without this clear, awaitUnity would return the earlier logout's onLogoutFinish at once
        // instead of waiting for the one from switchAccount.
        UnityPlayer.messages.clear();
        unity.switchAccount("");
        assertEquals(0, awaitUnity("onLogoutFinish").getInt("code"));
        assertNull(GTSDK.currentUserInfo());
    }

    @Test
    public void payMakesTheXgOrderThenPaysInTheGameSdk() throws Exception {
        loginAsGuest();
        unity.setConfigProperties("{\"gameId\":\"jxqy-" + trade + "\"}");
        // No purchase outcome is queued in BillingStandIn after the reset in start, so the
        // purchase ends cancelled. onPayFail still carries the xgTradeNo of the order already
        // created, and that order holds the gameId set just above.
        unity.pay(pay(trade + "a", "gem_60", 99));
        tap("OK"); // the game SDK tells the player the purchase was cancelled
        JSONObject unpaid = awaitUnity("onPayFail");
        assertEquals(2000, unpaid.getInt("code"));
        assertEquals(xgOrder(trade + "a").getString("tradeNo"), unpaid.getString("xgTradeNo"));
        assertEquals("jxqy-" + trade, xgOrder(trade + "a").getString("gameId"));

        // Queues a completed purchase for the next pay only. The billing record for 499 cents
        // shows "4.99", and its addInfo "ANDROID|" plus xgTradeNo ties it to the recharge order.
        BillingStandIn.nextPurchase(BillingStandIn.Outcome.COMPLETE);
        unity.pay(pay(trade + "b", "gem_300", 499));
        tap("OK");
        JSONObject paid = awaitUnity("onPaySuccess");
        assertEquals(0, paid.getInt("code"));
        assertEquals(trade + "b", paid.getString("gameTradeNo"));
        JSONObject billing = billingOrder(trade + "b");
        assertEquals("verified", billing.getString("status"));
        assertEquals("4.99", billing.getString("amount"));
        assertEquals("ANDROID|" + paid.getString("xgTradeNo"), billing.getString("addInfo"));
        assertEquals(GTSDK.currentUserInfo().userId, billing.getString("userID"));
    }

    @Test
    public void payFailsBeforeTheGameSdkPaymentWithNoUserOrNoOrder() throws Exception {
        // With no one logged in, the recharge order is still created and stays "created", but
        // onPayFail has no xgTradeNo and the billing server never sees the trade.
        unity.pay(pay(trade, "gem_60", 99));
        JSONObject noUser = awaitUnity("onPayFail");
        assertEquals(2000, noUser.getInt("code"));
        assertFalse(noUser.has("xgTradeNo"));
        assertEquals("created", xgOrder(trade).getString("status"));
        assertNull(billingOrder(trade));

        // bad JSON is logged and the pay goes on with an empty PayInfo, which the recharge server refuses
        UnityPlayer.messages.clear();
        unity.pay("{\"productId\":");
        JSONObject noOrder = awaitUnity("onPayFail");
        assertEquals("Create order failed", noOrder.getString("msg"));
        assertEquals("1001", noOrder.getString("channelCode"));
        assertTrue(ShadowLog.getLogsForTag("syverio").stream().anyMatch(l -> l.msg.equals("set payinfo failed")));
    }

    @Test
    public void enteringAtLevelOneClaimsThePreRegistrationReward() throws Exception {
        String uid = XGTraceUtils.getUidByAuthInfo(loginAsGuest());
        // The reward appears as an owned purchase; entering is complete once the purchase is
        // consumed and the owned list is empty.
        BillingStandIn.addReward("gem_60");
        String role = "{\"roleId\":\"%s\",\"roleLevel\":\"%s\",\"serverId\":\"s1\"}";
        // The role entered at level 2 comes first, yet the last delivery names the level-1 role,
        // so only the level-1 entry claimed the reward.
        unity.onEnterGame(String.format(role, trade + "x", "2"));
        unity.onEnterGame(String.format(role, trade, "1"));
        await("the reward delivered", () -> BillingStandIn.ownedPurchases().isEmpty());
        JSONArray deliveries = billing("").getJSONArray("deliveries");
        JSONObject delivery = deliveries.getJSONObject(deliveries.length() - 1);
        assertEquals(trade, delivery.getString("roleID"));
        assertEquals(uid, delivery.getString("userID"));
        assertEquals("gem_60", delivery.getString("packageID"));
    }
}
