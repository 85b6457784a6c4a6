package vng.com.gtsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtapplekit.AppleSignInActivity;
import vng.com.gtsdk.login.adapter.CiamModule;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private static Drive.Result login(String channel) {
        Drive.start();
        return tap(channel);
    }

    /**
     * Uses Drive.game, so Drive.start must have run first.
     */
    private static Drive.Result tap(String channel) {
        Drive.Result r = new Drive.Result();
        GTLoginManager.showLogin(Drive.game, r);
        Drive.waitFor(R.id.LinearLayout_login_channels);
        Drive.tapChannel(channel);
        return r;
    }

    @Test
    public void facebookLoginThenLogoutClearsUserAndFacebookSession() {
        Drive.Result r = login("FB");
        Drive.closed(r);
        assertNull(r.error);
        assertEquals(1, r.user.type);
        assertEquals(FacebookStandIn.account().optString("id"), r.user.socialId);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), r.user.token);

        // Logout must clear all three things: the saved type-1 user, the SDK's current user and
        // the Facebook token.
        GTLoginManager.logout(Drive.game);
        assertNull(UserInfo.loadUserWithType(1));
        assertNull(GTSDK.currentUserInfo());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookSessionRefusedByTheServerSignsOutAndFails() {
        Drive.closed(login("FB"));
        Drive.http("POST", "https://portal.example/__stub/portal/reset", "");
        Drive.Result again = new Drive.Result();
        GTLoginManager.autoLogin(Drive.game, again);
        assertEquals("Facebook session expired.", Drive.answerAlert());
        Drive.closed(again);
        assertEquals("Facebook session expired.", again.error.getMessage());
        assertNull(UserInfo.loadUserWithType(1));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledFacebookSignInEndsInAlertAndOnFail() {
        Drive.start();
        FacebookStandIn.nextSignIn(FacebookStandIn.Outcome.CANCEL);
        Drive.Result r = tap("FB");
        assertTrue(Drive.answerAlert().contains("Facebook"));
        Drive.closed(r);
        assertNull(r.user);
        assertTrue(r.error.getMessage().contains("Facebook"));
        assertNull(GTSDK.currentUserInfo());
    }

    @Test
    public void googleLoginThenExpiredAccountSignsInSilentlyOnRefresh() {
        Drive.Result r = login("GG");
        Drive.closed(r);
        assertEquals(3, r.user.type);
        assertEquals(GoogleSignInStandIn.ID, r.user.socialId);
        assertEquals(GoogleSignInStandIn.EMAIL, r.user.email);

        // With the Google account expired, autoLogin must sign in again silently. That means the
        // same user ID, an account that is no longer expired, and oauthen taken from the new ID
        // token.
        GoogleSignInStandIn.expire();
        Drive.Result again = new Drive.Result();
        GTLoginManager.autoLogin(Drive.game, again);
        Drive.closed(again);
        assertEquals(r.user.userId, again.user.userId);
        assertFalse(GoogleSignIn.getLastSignedInAccount(Drive.game).isExpired());
        assertEquals(GoogleSignIn.getLastSignedInAccount(Drive.game).getIdToken(), again.user.oauthen);
    }

    @Test
    public void appleLoginGoesThroughTheSignInPageOfTheRootUrl() throws Exception {
        // the root URL that GTSDK.json gives, written another way
        Field rootURL = Utils.class.getDeclaredField("rootURL");
        // rootURL is a private static of Utils, so it is set by reflection. The explicit :443 port
        // checks that the sign-in URL is built from rootURL exactly as given. The finally block
        // sets it back to null whatever the outcome.
        rootURL.setAccessible(true);
        rootURL.set(null, "https://sdk.example:443");
        try {
            Drive.Result r = login("AP");
            // Waits until AppleSignInActivity is on top of Drive's stack. Its content view's first
            // child is the page's WebView.
            Drive.until(() -> Drive.top() instanceof AppleSignInActivity);
            WebView page = (WebView) ((ViewGroup) Drive.top().findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView shadow = shadowOf(page);
            String url = shadow.getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://sdk.example:443/apple/auth?"));
            String redirect = Drive.http("GET", url, null);
            assertTrue(redirect, redirect.startsWith("gtsdkapple://callback?"));
            shadow.getWebViewClient().shouldOverrideUrlLoading(page, redirect);
            Drive.closed(r);
            assertNull(r.error);
            // Type 7 is Apple, and the portal lists the user with kind "apple".
            assertEquals(7, r.user.type);
            assertTrue(Drive.portal().contains("\"userID\":\"" + r.user.userId + "\",\"kind\":\"apple\""));
        } finally {
            rootURL.set(null, null);
        }
    }

    @Test
    public void ciamLoginThenExpiredTokenLeadsToANewLogin() {
        Drive.Result r = login("CM");
        Drive.closed(r);
        assertNull(r.error);
        // Type 9 is CIAM. After a login lastupdateSession lies in the future, so it acts as the
        // session's end time.
        assertEquals(9, r.user.type);
        assertTrue(r.user.lastupdateSession > System.currentTimeMillis());

        UserInfo saved = UserInfo.currentUser();
        // Moving lastupdateSession one second into the past and saving makes the stored session
        // stale. autoLogin then has to log in again: same user ID, a new token and a fresh future
        // time.
        saved.lastupdateSession = System.currentTimeMillis() - 1000;
        saved.save();
        Drive.Result again = new Drive.Result();
        GTLoginManager.autoLogin(Drive.game, again);
        Drive.closed(again);
        assertNull(again.error);
        assertEquals(r.user.userId, again.user.userId);
        assertNotEquals(r.user.token, again.user.token);
        assertTrue(again.user.lastupdateSession > System.currentTimeMillis());
    }

    @Test
    public void ciamLoginWithoutARedirectUrlFailsThroughTheListener() throws Exception {
        // INSTANCE is nulled before Drive.start and again in finally, so this test neither picks
        // up nor leaves behind a CiamModule instance.
        Field instance = CiamModule.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Drive.start();
        // This is set after Drive.start, because start replaces GTSDK.shared through INIT.
        GTSDK.shared.gameInfo.ciamRedirectUrl = "";
        try {
            Drive.Result r = tap("CM");
            // An empty redirect URL gives an alert first and then onFail with the same message.
            assertEquals("VNG ID is not supported", Drive.answerAlert());
            Drive.closed(r);
            assertEquals("VNG ID is not supported", r.error.getMessage());
        } finally {
            instance.set(null, null);
        }
    }
}
