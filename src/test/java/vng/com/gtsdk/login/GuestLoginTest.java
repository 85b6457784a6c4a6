/*
 * Covers the guest channel. autoLogin on a fresh device shows the form with six channel buttons,
 * and tapping guest signs in. A second autoLogin on the same game reuses the saved guest.
 * directLogin with type 5 signs in without showing the form.
 */
package vng.com.gtsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void autoLoginOnNewDeviceShowsTheFormAndAGuestLoginReachesTheGame() {
        Activity game = Drive.start();
        Drive.Result first = new Drive.Result();
        GTLoginManager.autoLogin(game, first);
        Drive.waitFor(R.id.LinearLayout_login_channels);
        // The list is compared in order, row by row, as Drive.channels reads the buttons.
        assertEquals(Arrays.asList("GU", "EM", "FB", "GG", "AP", "CM"), Drive.channels());

        Drive.tapChannel("GU");
        Drive.closed(first);
        assertNull(first.error);
        // Type 5 marks a guest; directLogin below passes the same number to choose the channel.
        assertEquals(5, first.user.type);
        assertTrue(Drive.portal().contains("\"userID\":\"" + first.user.userId + "\",\"kind\":\"guest\""));
        assertEquals(first.user.sessionId, UserInfo.currentUser().sessionId);

        // A saved guest refreshes its session without the form.
        Drive.Result again = new Drive.Result();
        GTLoginManager.autoLogin(game, again);
        Drive.closed(again);
        assertEquals(first.user.userId, again.user.userId);
        // The same user ID with a new session ID shows the session was refreshed rather than
        // created. The SDK log must also show a tracking submit.
        assertNotEquals(first.user.sessionId, again.user.sessionId);
        assertTrue(GameSdkTestSupport.sdkLog().contains("Tracking.submitTracking"));
    }

    @Test
    public void directLoginSignsInThroughTheOneChannelWithoutTheForm() {
        Activity game = Drive.start();
        Drive.Result r = new Drive.Result();
        GTLoginManager.directLogin(game, 5, r);
        Drive.closed(r);
        assertEquals(5, r.user.type);
        // loadUserWithType(5) reads the saved guest, proving the direct login was stored under its
        // type.
        assertEquals(r.user.userId, UserInfo.loadUserWithType(5).userId);
    }
}
