package vng.com.gtsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /**
     * Waiting for gtbtLogin matters because Drive.type and Drive.click assert that the view is
     * shown, so typing before the email screen is up would fail. The listener is returned so that
     * each test can inspect it once the screen closes.
     */
    private Drive.Result openEmailScreen() {
        Activity game = Drive.start();
        Drive.Result r = new Drive.Result();
        GTLoginManager.showLogin(game, r);
        Drive.waitFor(R.id.LinearLayout_login_channels);
        Drive.tapChannel("EM");
        Drive.waitFor(R.id.gtbtLogin);
        return r;
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenSignsIn() {
        Drive.Result r = openEmailScreen();
        Drive.type(R.id.gttxtEmail, "player@email.example");
        Drive.type(R.id.gttxtPass, "wrong-password");
        Drive.click(R.id.gtbtLogin);
        // A wrong password ends in an alert rather than onFail, so the listener stays empty and
        // the same screen can be used again.
        assertEquals("Wrong email or password.", Drive.answerAlert());
        assertFalse(r.done());

        // Only the password is typed again; the email field keeps its text from the first try.
        Drive.type(R.id.gttxtPass, "secret123");
        Drive.click(R.id.gtbtLogin);
        Drive.closed(r);
        // The email channel reports user type 8 for both sign-in and register, and the address is
        // also stored under "Email".
        assertEquals(8, r.user.type);
        assertEquals("player@email.example", r.user.email);
        assertEquals("player@email.example", Utils.loadString("Email"));
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() {
        Drive.Result r = openEmailScreen();
        Drive.click(R.id.gtbtRegister);
        // gttxtReTypePass appears only on the register form; gtbtRegister is tapped a second time
        // to submit that form.
        Drive.waitFor(R.id.gttxtReTypePass);
        Drive.type(R.id.gttxtEmail, "new.player@email.example");
        Drive.type(R.id.gttxtPass, "secret456");
        Drive.type(R.id.gttxtReTypePass, "secret456");
        Drive.click(R.id.gtbtRegister);
        Drive.closed(r);
        assertNull(r.error);
        assertEquals(8, r.user.type);
        assertTrue(Drive.portal().contains("\"userID\":\"" + r.user.userId + "\",\"kind\":\"email\""));
        assertTrue(r.user.sessionId.length() > 0);
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        openEmailScreen();
        Drive.click(R.id.gttvForgotPass);
        Drive.waitFor(R.id.btnSend);
        Drive.type(R.id.txtEmail, "player@email.example");
        Drive.click(R.id.btnSend);
        // The alert names the address and the portal records a reset mail to it. Afterwards the
        // SDK goes back to the email login screen.
        assertTrue(Drive.answerAlert().contains("player@email.example"));
        assertTrue(Drive.portal().contains("{\"to\":\"player@email.example\",\"account\":\"email\"}"));
        Drive.waitFor(R.id.gtbtLogin);
    }
}
