/*
 * Drives the Google and Apple sign-in modules, taken by name from GTSocialManager.shared, and
 * checks what reaches each Got or callback. setUp shows MainActivity over the game and keeps the
 * activity that next() then returns; each Google login is finished by passing that activity to
 * answer(). Google outcomes are set with GoogleSignInStandIn.next before the login they apply to,
 * while an Apple login opens an AppleSignInActivity whose WebView URL is fetched and whose
 * redirect is fed back through the page's WebViewClient.
 */
package vng.com.gtsdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vng.com.gtsdk.social.SocialKitDrive.answer;
import static vng.com.gtsdk.social.SocialKitDrive.game;
import static vng.com.gtsdk.social.SocialKitDrive.next;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn.Outcome;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtapplekit.AppleSignInActivity;
import vng.com.gtsdk.gtapplekit.social.GTAppleSocial;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtgooglekit.social.GoogleHandleResultCallback;
import vng.com.gtsdk.social.SocialKitDrive.Got;

@RunWith(RobolectricTestRunner.class)
public class SocialKitSignInTest {
    private Activity sdk;

    /** Silent sign-in outcome: the user info, or "cancel", or the failure message. */
    private static final class Silent implements GoogleHandleResultCallback {
        /**
         * Stays null unless onSuccess ran.
         */
        GTGoogleSocial.GoogleUserInfo user;
        /**
         * Also serves as the assertion message, so a failed check prints what came back.
         */
        String end;

        public void onSuccess(GTGoogleSocial.GoogleUserInfo info) {
            user = info;
        }

        public void onCancel() {
            end = "cancel";
        }

        public void onFailed(String message) {
            end = message;
        }
    }

    @Before
    public void setUp() {
        SocialKitDrive.start();
        MainActivity.show(game, () -> { });
        sdk = next();
    }

    @Test
    public void googleSignOutEndsTheSilentSignIn() {
        GTGoogleSocial google = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        // A full login, finished by answer(sdk), comes first so that logout() follows a completed
        // login.
        google.login(new Got<>());
        answer(sdk);
        google.logout();
        Silent after = new Silent();
        google.googleSilentLogin(after);
        // The silent result is read only after idle(); unlike the interactive logins it is not
        // finished through answer().
        SocialKitDrive.idle();
        assertNull(after.user);
        assertTrue(after.end, after.end.contains("SIGN_IN_REQUIRED"));
    }

    @Test
    public void googleCancelAndErrorsReachTheListener() {
        GTGoogleSocial google = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        Got<HashMap<String, Object>> cancelled = new Got<>();
        // Each outcome is set before the login it is meant for.
        GoogleSignInStandIn.next(Outcome.CANCEL);
        google.login(cancelled);
        answer(sdk);
        assertTrue(cancelled.cancelled);

        Got<HashMap<String, Object>> offline = new Got<>();
        GoogleSignInStandIn.next(Outcome.NETWORK_ERROR);
        google.login(offline);
        answer(sdk);
        // A network error maps to this particular message, while the plain failure below only has
        // to give some message.
        assertEquals(Utils.getString(R.string.GTSDKLS2019042416591884), offline.fail);

        Got<HashMap<String, Object>> failed = new Got<>();
        GoogleSignInStandIn.next(Outcome.FAILED);
        google.login(failed);
        answer(sdk);
        assertNotNull(failed.fail);
        assertNull(failed.value);
        // No user info is kept after these three unsuccessful logins.
        assertNull(google.gInfo);
    }

    @Test
    public void appleSignInRefusesAForgedRedirectAndBackCancels() throws Exception {
        GTAppleSocial apple = (GTAppleSocial) GTSocialManager.shared.getModule("Apple");
        Got<HashMap<String, Object>> forged = new Got<>();
        apple.login(forged);
        // Adding a 1 after userID= alters the served redirect; the login must then fail with
        // sc__error and give no value.
        redirectTo(signInPage().replace("userID=", "userID=1"));
        assertNull(forged.value);
        assertEquals(Utils.getString(vng.com.gtsdk.gtapplekit.R.string.sc__error), forged.fail);

        Got<HashMap<String, Object>> back = new Got<>();
        apple.login(back);
        // The page is opened but no redirect follows; pressing back must both cancel the login and
        // finish the screen.
        signInPage();
        signIn.onBackPressed();
        assertTrue(back.cancelled);
        assertTrue(signIn.isFinishing());

        Got<HashMap<String, Object>> noResult = new Got<>();
        apple.login(noResult);
        String redirect = signInPage();
        // Drops the query by cutting at the first '?', which the served redirect must contain; the
        // login then fails with apple_sign_in_error.
        redirectTo(redirect.substring(0, redirect.indexOf('?')));
        assertEquals(Utils.getString(vng.com.gtsdk.gtapplekit.R.string.apple_sign_in_error), noResult.fail);
    }

    /**
     * Set by signInPage(), which must run before redirectTo() or any check on the screen.
     */
    private AppleSignInActivity signIn;
    private WebView page;

    /** Opens the sign-in screen the Apple module started; the page's redirect as the stand-in server answers it. */
    private String signInPage() throws Exception {
        signIn = (AppleSignInActivity) next();
        page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        // Fetches the URL the WebView last loaded through GameSdkTestSupport.http and returns
        // element 1 of the answer.
        return GameSdkTestSupport.http("GET", shadowOf(page).getLastLoadedUrl(), null)[1];
    }

    /** The page loads the redirect URL: the screen it opens runs and its result goes back. */
    private void redirectTo(String url) {
        // True means the client handles the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        answer(signIn);
    }
}
