/*
 * Drives the login screens that follow sign-in: account protection, guest recovery, language
 * switching, and the bootstrap's notice, ban, local pushes and failure handling. Each test starts
 * through Drive and may post changes to the bootstrap the server will serve. It then calls a
 * GTLoginManager entry with a Drive.Result and works the views and alerts by id until the login
 * closes. Server-side effects are read from the SDK request log and the portal log.
 */
package vng.com.gtsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /**
     * Posts a partial bootstrap whose fields replace the served ones for later loads.
     */
    private static void bootstrap(String changes) {
        Drive.http("POST", "https://sdk.example/__stub/sdk/bootstrap", changes);
    }

    /**
     * Fills the protect form with the given email and a matching pair of passwords, then submits.
     */
    private static void fillProtect(String email) {
        Drive.type(R.id.txt_new_username, email);
        Drive.type(R.id.txt_new_password, "secret789");
        Drive.type(R.id.txt_retype_pass, "secret789");
        Drive.click(R.id.btn_bot_protect);
    }

    /**
     * Counts "do":"Bootstrap.show" entries in the SDK log; the -1 limit keeps a trailing empty
     * piece, so a log ending in the marker still counts, and two markers give three pieces and a
     * count of 2.
     */
    private static int bootstraps() {
        return GameSdkTestSupport.sdkLog().split("\"do\":\"Bootstrap.show\"", -1).length - 1;
    }

    @Test
    public void protectFormRefusesABadOrTakenEmailCanBeSkippedAndLinksTheGuest() {
        Activity game = Drive.start();
        bootstrap("{\"bann\":{\"banned\":false,\"notify\":\"\",\"button\":\"OK\",\"url\":\"\",\"counter\":1}}");
        Drive.Result r = new Drive.Result();
        // Type 5 gives a guest login here, which leads on to the protect form.
        GTLoginManager.directLogin(game, 5, r);
        Drive.waitFor(R.id.btn_bot_protect);
        fillProtect("player@");
        // An address with nothing after the @ is refused with this alert.
        assertEquals("This email address is not valid.", Drive.answerAlert());
        fillProtect("player@email.example");
        // This address is already taken: the alert names it and the form stays open.
        assertTrue(Drive.answerAlert().contains("player@email.example"));
        Drive.click(R.id.btn_exit);
        Drive.closed(r);
        // Leaving the form leaves the guest unlinked.
        assertFalse(r.user.map);

        Drive.Result again = new Drive.Result();
        // autoLogin brings the unlinked guest back to the protect form.
        GTLoginManager.autoLogin(game, again);
        Drive.waitFor(R.id.btn_bot_protect);
        fillProtect("kept.guest@email.example");
        Drive.answerAlert();
        Drive.closed(again);
        assertTrue(again.user.map);
        assertEquals("kept.guest@email.example", UserInfo.currentUser().email);
        // The portal log must record the first guest's user id linked with this device and the new
        // email.
        assertTrue(Drive.portal().contains("\"userID\":\"" + r.user.userId + "\",\"kind\":\"guest\",\"deviceID\":\""
                + Utils.getDeviceID() + "\",\"email\":\"kept.guest@email.example\""));
    }

    @Test
    public void supportScreenOffersProtectAndRecoveryAndRecoversALinkedGuest() {
        Activity game = Drive.start();
        Drive.Result guest = new Drive.Result();
        GTLoginManager.directLogin(game, 5, guest);
        Drive.closed(guest);

        Drive.Result r = new Drive.Result();
        GTLoginManager.showLogin(game, r);
        Drive.waitFor(R.id.bt_support);
        Drive.click(R.id.bt_support);
        Drive.waitFor(R.id.layoutAllFeatures);
        // Two features are offered, protect at index 0 and guest recovery at index 1.
        assertEquals(2, ((ViewGroup) Drive.view(R.id.layoutAllFeatures)).getChildCount());
        ((ViewGroup) Drive.view(R.id.layoutAllFeatures)).getChildAt(0).performClick();
        Drive.waitFor(R.id.btn_bot_protect);
        // Leaving the protect form returns to the support screen rather than ending the login.
        Drive.click(R.id.btn_exit);
        Drive.waitFor(R.id.layoutAllFeatures);
        ((ViewGroup) Drive.view(R.id.layoutAllFeatures)).getChildAt(1).performClick();
        Drive.waitFor(R.id.login_form_recovery_guest_btnNext);
        Drive.type(R.id.login_form_recovery_guest_email, "linked.guest@email.example");
        Drive.type(R.id.login_form_recovery_guest_password, "secret123");
        Drive.click(R.id.login_form_recovery_guest_btnNext);
        assertEquals(Utils.getString(R.string.gtsdk_recover_guest_successfully), Drive.answerAlert());
        Drive.closed(r);
        assertEquals(5, r.user.type);
        assertTrue(r.user.map);
        // Recovery signs in the guest linked to that email, an account other than the guest made
        // above, and stores it as the saved type-5 user.
        assertNotEquals(guest.user.userId, r.user.userId);
        assertEquals(r.user.userId, UserInfo.loadUserWithType(5).userId);
    }

    @Test
    public void languageSwitchReopensTheFormInTheChosenLanguage() {
        Activity game = Drive.start();
        GTLoginManager.showLogin(game, new Drive.Result());
        Drive.waitFor(R.id.LinearLayout_login_channels);
        assertEquals("Please choose how to sign in", ((TextView) Drive.view(R.id.linkfb)).getText().toString());
        MainActivity first = MainActivity.currentActivity;
        Drive.click(R.id.img_switch_language);
        // Item 2 of the language dialog is French here, as the asserted text and the saved
        // language show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Switching language recreates MainActivity, so this waits for a new instance before
        // reading the form.
        Drive.until(() -> MainActivity.currentActivity != first);
        Drive.waitFor(R.id.LinearLayout_login_channels);
        assertEquals("Choisissez comment vous connecter", ((TextView) Drive.view(R.id.linkfb)).getText().toString());
        assertEquals("fr", Utils.loadString("USER_LANGUAGE"));
        // The language change is also passed to AIHelp, whose calls are recorded.
        assertTrue(AIHelpSupport.calls.stream().anyMatch(c -> c.method.equals("updateSDKLanguage") && "fr".equals(c.args[0])));
    }

    @Test
    public void bootstrapNoticeAndBanEndTheLoginAfterSchedulingTheLocalPushes() {
        Activity game = Drive.start();
        bootstrap("{\"notify\":{\"show\":true,\"notify\":\"Maintenance at 02:00.\"},\"bann\":{\"banned\":true,"
                + "\"notify\":\"This device is banned.\",\"button\":\"Details\",\"url\":\"https://sdk.example/ban\"}}");
        Drive.Result r = new Drive.Result();
        GTLoginManager.showLogin(game, r);
        Drive.until(() -> GameSdkTestSupport.alert() != null);
        // The local push alarms, ids 1 and 2, are scheduled before the first alert is answered, so
        // they are set even though the login ends in a ban.
        assertEquals(Arrays.asList(1, 2), Utils.loadListAlarmID());
        AlarmManager alarms = (AlarmManager) MainActivity.currentActivity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("Maintenance at 02:00.", Drive.answerAlert());
        assertEquals("This device is banned.", Drive.answerAlert());
        // The ban alert's button opens the ban URL in a browser.
        assertEquals("https://sdk.example/ban", Drive.browsed.get(0).getDataString());
        Drive.answerAlert();
        Drive.closed(r);
        // The banned login ends in onFail with this message.
        assertEquals("You was banned.", r.error.getMessage());
    }

    @Test
    public void aBootstrapWithoutLocalPushesShowsTheFormAndLetsTheNextBootstrapBan() {
        Activity game = Drive.start();
        // A null local_push must not stop the form from showing.
        bootstrap("{\"local_push\":null}");
        GTLoginManager.showLogin(game, new Drive.Result());
        Drive.waitFor(R.id.LinearLayout_login_channels);
        GTSDK.shared.close();
        // Waits for the form to close so that the next showLogin starts a new login.
        Drive.until(() -> MainActivity.currentActivity == null);

        bootstrap("{\"bann\":{\"banned\":true,\"notify\":\"This device is banned.\",\"button\":\"OK\",\"url\":\"\"}}");
        GTLoginManager.showLogin(game, new Drive.Result());
        // The ban posted after the first login reaches the second, so the bootstrap is fetched
        // again for this showLogin.
        assertEquals("This device is banned.", Drive.answerAlert());
    }

    @Test
    public void bootstrapFailureRetriesThenOffersTryAgainAndLaterFallsBackToTheCache() {
        Activity game = Drive.start();
        // The next four bootstrap requests fail.
        bootstrap("{\"fail\":4}");
        GTLoginManager.showLogin(game, new Drive.Result());
        Drive.answerAlert();
        Drive.waitFor(R.id.LinearLayout_login_channels);
        // Four failures and one success give five requests in the log.
        assertEquals(5, bootstraps());
        GTSDK.shared.close();
        Drive.until(() -> MainActivity.currentActivity == null);

        bootstrap("{\"fail\":1,\"login_channel\":{\"list\":[{\"name\":\"GU\",\"line\":1,\"index\":0}]}}");
        GTLoginManager.showLogin(game, new Drive.Result());
        Drive.waitFor(R.id.LinearLayout_login_channels);
        // The full channel list comes from the bootstrap cached by the earlier load, not from the
        // GU-only list posted above.
        assertEquals(Arrays.asList("GU", "EM", "FB", "GG", "AP", "CM"), Drive.channels());
        // Only one more request was made, and it failed, so the cache was used.
        assertEquals(6, bootstraps());
    }
}
