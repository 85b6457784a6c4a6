package com.syverio.client;

import static com.syverio.client.XGTestSupport.awaitGeneric;
import static com.syverio.client.XGTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.FirebaseStandIn;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.data.utils.XGTraceUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel framework's start from the launcher and its own rules (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class XGFrameworkTest {

    @Test
    public void launcherStartsTheGameAndTheInitResultWaitsForTheGamesCallback() throws Exception {
        Activity game = start();
        assertTrue(game instanceof UnityPlayerActivity);
        // the game SDK has reported its start, but Unity has set no callback yet
        assertTrue(UnityPlayer.messages.isEmpty());
        SYVERIOUnity3DWrapper.getInstance().setCallback();
        String[] init = UnityPlayer.messages.get(0);
        assertEquals("SYVERIOSDKCallback", init[0]);
        assertEquals("onInitSuccess", init[1]);
        assertEquals(0, new JSONObject(init[2]).getInt("code"));
        assertEquals("true", SYVERIOUnity3DWrapper.getInstance().hasPackedChannel());
    }

    @Test
    public void entitiesTakeTheKeysOfTheirGettersAndDefaultToEmpty() throws Exception {
        RoleInfo role = RoleInfo.parseJson(new JSONObject("{\"roleId\":\"r1\",\"roleLevel\":12,\"ext\":{\"a\":1}}"));
        assertEquals("r1", role.getRoleId());
        assertEquals("12", role.getRoleLevel());
        assertEquals("{\"a\":1}", role.getExt());
        assertEquals("", role.getServerId());
        PayInfo pay = PayInfo.parseJson(new JSONObject("{\"productId\":\"gem_60\",\"payAmount\":\"499\"}"));
        assertEquals("gem_60", pay.getProductId());
        assertEquals(499, pay.getPayAmount());
        assertEquals(0, pay.getTotalAmount());
        assertEquals("", pay.getGameTradeNo());
        QuestInfo quest = QuestInfo.parseJson(new JSONObject("{\"questId\":\"q7\",\"customParams\":\"{}\"}"));
        assertEquals("q7", quest.getQuestId());
        assertEquals("{}", quest.getCustomParams());
        assertEquals("", ShareInfo.parseJson(new JSONObject("{\"shareLinkUrl\":\"u\"}")).getSharePicturePath());
    }

    @Test
    public void callXGMethodCallsTheChannelsMethodOrAnswersNotSupported() throws Exception {
        start();
        SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
        unity.setCallback();
        // params may be any object: the method gets its text
        Object params = new JSONObject().put("eventType", "boss_kill").put("boss", "dragon");
        assertEquals("success", unity.callXGMethod("customEvent", params, "c1"));
        assertEquals(0, awaitGeneric("c1").getInt("code"));
        FirebaseStandIn.Event event = FirebaseStandIn.events().get(FirebaseStandIn.events().size() - 1);
        assertEquals("boss_kill", event.name);
        assertEquals("dragon", event.params.getString("boss"));

        assertNull(unity.callXGMethod("getGiftList", "{}", "c2"));
        assertEquals(9998, awaitGeneric("c2").getInt("code"));
        assertEquals("getGiftList is not supported", awaitGeneric("c2").getString("result"));
        assertFalse(unity.isMethodSupport("getGiftList"));

        // a method that throws (customer support needs the role entered first) answers 9999
        assertNull(unity.callXGMethod("showCustomerSupport", "", "c3"));
        assertEquals(9999, awaitGeneric("c3").getInt("code"));
    }

    @Test
    public void authInfoGivesBackItsUid() {
        String authInfo = AuthService.authInfo("vngjw1mhk", "1", "session-9", "100009", "guest_100009", "");
        assertEquals("100009", XGTraceUtils.getUidByAuthInfo(authInfo));
        assertEquals("", XGTraceUtils.getUidByAuthInfo("bm90IGpzb24="));
    }
}
