/*
 * Robolectric tests that start the app through XGTestSupport.start and check what the Unity
 * wrapper posts to UnityPlayer.messages. Each message there is a string array of callback object,
 * method name and JSON payload. The first test shows that the init result is held until
 * setCallback; the second checks what callXGMethod returns and the codes it reports through
 * awaitGeneric.
 */
package com.syverio.client;

import static com.syverio.client.XGTestSupport.awaitGeneric;
import static com.syverio.client.XGTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel framework's start from the launcher and its own rules. */
@RunWith(RobolectricTestRunner.class)
public class XGFrameworkTest {

    @Test
    public void launcherStartsTheGameAndTheInitResultWaitsForTheGamesCallback() throws Exception {
        // start() returns the activity that the launcher led to.
        Activity game = start();
        assertTrue(game instanceof UnityPlayerActivity);
        // the game SDK has reported its start, but Unity has set no callback yet
        assertTrue(UnityPlayer.messages.isEmpty());
        // Only now is the held init result delivered, as the first message.
        SYVERIOUnity3DWrapper.getInstance().setCallback();
        String[] init = UnityPlayer.messages.get(0);
        assertEquals("SYVERIOSDKCallback", init[0]);
        assertEquals("onInitSuccess", init[1]);
        assertEquals(0, new JSONObject(init[2]).getInt("code"));
        // hasPackedChannel answers with the string "true", not a boolean.
        assertEquals("true", SYVERIOUnity3DWrapper.getInstance().hasPackedChannel());
    }

    @Test
    public void callXGMethodAnswersNotSupportedOrTheMethodsFailure() throws Exception {
        start();
        SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
        unity.setCallback();
        // An unsupported method returns null right away and reports code 9998 later under its
        // callback id, c2.
        assertNull(unity.callXGMethod("getGiftList", "{}", "c2"));
        assertEquals(9998, awaitGeneric("c2").getInt("code"));
        assertEquals("getGiftList is not supported", awaitGeneric("c2").getString("result"));
        assertFalse(unity.isMethodSupport("getGiftList"));

        // a method that fails (customer support needs a signed-in player) answers 9999
        assertEquals("showCustomerSupport", unity.callXGMethod("showCustomerSupport", "", "c3"));
        // The call above returned the method name because the method is supported; its failure
        // arrives later under c3.
        assertEquals(9999, awaitGeneric("c3").getInt("code"));
    }
}
