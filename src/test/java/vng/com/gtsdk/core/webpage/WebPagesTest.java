/*
 * Opens each SDK web page through GTSDK on a Robolectric game activity, then builds the
 * MainActivity it starts and reads the URL its WebView loaded. showAndClose is the shared second
 * half of every successful case. It presses close, requires the completion flag and a finishing
 * activity, and resets the flag so one test can open several pages. Signed URLs are then fetched
 * from the server, whose 200 shows the signature was accepted.
 */
package vng.com.gtsdk.core.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vng.com.gtsdk.core.GameSdkTestSupport.http;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

/** The SDK's web pages on MainActivity; the signed pages are checked by the SDK root stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private Activity game;
    /**
     * One-element arrays let the anonymous listeners and lambdas record outcomes; showAndClose
     * resets completed, but nothing resets error within a test.
     */
    private final boolean[] completed = new boolean[1];
    private final Error[] error = new Error[1];

    @Before
    public void setUp() {
        game = GameSdkTestSupport.start();
    }

    /**
     * Shared by both customer-support tests; it is initialised per test instance after the arrays
     * above, which it writes to.
     */
    private final CustomerSupportListener supportListener = new CustomerSupportListener() {
        public void onComplete() {
            completed[0] = true;
        }

        public void onError(Error e) {
            error[0] = e;
        }
    };

    /** The page shown on the started MainActivity; closing it must call onComplete and finish the activity. */
    private String showAndClose() {
        MainActivity main = GameSdkTestSupport.mainActivity(game);
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        main.findViewById(R.id.btnClose).performClick();
        assertTrue(completed[0]);
        assertTrue(main.isFinishing());
        // Reset so that a second page opened in the same test must set it again.
        completed[0] = false;
        return url;
    }

    @Test
    public void showPageAndShowWebViewLoadTheUrl() {
        GTSDK.showPage(game, "https://sdk.example/events/spring", () -> completed[0] = true);
        assertEquals("https://sdk.example/events/spring", showAndClose());
        GTSDK.showWebView(game, "https://sdk.example/news", () -> completed[0] = true);
        assertEquals("https://sdk.example/news", showAndClose());
    }

    @Test
    public void customerSupportShowsTheSignedPageOfTheSignedInUser() {
        // The part of the id before the dash becomes the userId in the page URL, as asserted
        // below.
        GameSdkTestSupport.signIn("7001-5");
        CustomerSupportInfo info = new CustomerSupportInfo();
        info.setRoleName("Hero");
        info.setServerId("s1");
        // The ampersand checks encoding end to end: the server page must show it HTML-escaped as
        // &amp;.
        info.setContent("Lost 500 gold & my mount");
        GTSDK.showCustomerSuppport(game, info, supportListener);
        String url = showAndClose();
        assertTrue(url, url.startsWith("https://sdk.example/?do=Cskh.show&"));
        assertEquals("7001", Uri.parse(url).getQueryParameter("userId"));
        String[] page = http("GET", url, null);
        assertEquals("200", page[0]);
        // The page echoes the content back, so this shows the content was carried intact through
        // the signed URL.
        assertTrue(page[1], page[1].contains("Lost 500 gold &amp; my mount</p>"));
    }

    @Test
    public void customerSupportWithoutAUserAsksToSignIn() {
        GameSdkTestSupport.signOut();
        GTSDK.showCustomerSuppport(game, new CustomerSupportInfo(), supportListener);
        // Without a signed-in user, the listener gets the please-sign-in error and no page
        // activity is started.
        assertEquals(game.getString(R.string.please_signin), error[0].getMessage());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void userNotificationShowsThePageSignedOverTheRoleAndCountry() {
        GameSdkTestSupport.signIn("7002-5");
        UserNotificationInfo info = new UserNotificationInfo();
        info.setRoleName("Hero");
        info.setRoleId("r9");
        info.setLevel("30");
        info.setServerId("s1");
        // The ampersand in the guild checks that signed parameters are encoded before the server
        // verifies them.
        info.setGuild("Kiem & Dao");
        GTSDK.showUserNotification(game, info, new UserNotificationListener() {
            public void onComplete() {
                completed[0] = true;
            }

            public void onError(Error e) {
                error[0] = e;
            }
        });
        String url = showAndClose();
        assertEquals("Hero", Uri.parse(url).getQueryParameter("rolename"));
        assertEquals("200", http("GET", url, null)[0]);
    }
}
