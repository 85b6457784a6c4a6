package vng.com.gtsdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.social.SocialKitDrive.answer;
import static vng.com.gtsdk.social.SocialKitDrive.game;
import static vng.com.gtsdk.social.SocialKitDrive.next;
import static vng.com.gtsdk.social.SocialKitDrive.started;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookStandIn;
import com.facebook.FacebookStandIn.Outcome;
import com.facebook.share.Sharer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.social.SocialKitDrive.Got;

@RunWith(RobolectricTestRunner.class)
public class SocialKitFacebookTest {
    private final String me = FacebookStandIn.account().optString("id");

    @Before
    public void setUp() {
        SocialKitDrive.start();
    }

    @Test
    public void profileAndFriendsSignInOnceAndReuseTheTokenUntilItExpiresOrLogout() throws Exception {
        Got<SocialUserInfo> profile = new Got<>();
        GTFacebookSocial.getProfile(game, profile);
        Intent signIn = answer(next());
        assertEquals(FacebookActivity.LOGIN, signIn.getStringExtra("kind"));
        JSONObject account = FacebookStandIn.account();
        assertEquals(me, profile.value.userID);
        assertEquals(account.getString("name"), profile.value.name);
        assertEquals(account.getString("email"), profile.value.email);
        assertEquals(account.getJSONObject("picture").getJSONObject("data").getString("url"), profile.value.avatarImageURL);
        // Once the result is delivered the SDK screen is finishing.
        assertTrue(MainActivity.currentActivity.isFinishing());
        String token = AccessToken.getCurrentAccessToken().getToken();

        Got<SocialUserInfo[]> friends = new Got<>();
        GTFacebookSocial.getFriends(game, 1, 5, friends);
        // With a live token, next() creates only the SDK screen and nothing else is started, so no
        // sign-in happens. Friends page 1 of size 5 yields one entry.
        next();
        assertNull("token reused: no sign-in screen", started());
        assertEquals(1, friends.value.length);
        assertEquals("Friend Two", friends.value[0].name);

        // An expired token forces a new sign-in screen, after which the current token differs from
        // the first one.
        FacebookStandIn.expireToken();
        Got<SocialUserInfo> again = new Got<>();
        GTFacebookSocial.getProfile(game, again);
        answer(next());
        assertEquals(me, again.value.userID);
        assertNotEquals(token, AccessToken.getCurrentAccessToken().getToken());

        // After the module's logout, login has to run inside the SDK screen, so it is wrapped in
        // MainActivity.show. The listener's map carries the new access token under "token".
        SocialModule facebook = GTSocialManager.shared.getModule("Facebook");
        facebook.logout();
        Got<HashMap<String, Object>> login = new Got<>();
        MainActivity.show(game, () -> facebook.login(login));
        assertEquals(FacebookActivity.LOGIN, answer(next()).getStringExtra("kind"));
        assertEquals(AccessToken.getCurrentAccessToken(), login.value.get("token"));
    }

    @Test
    public void cancelledOrFailedSignInAndGraphErrorsReachTheListener() {
        // nextSignIn sets the outcome of the next sign-in only. A cancel reaches onCancel and
        // still finishes the SDK screen.
        FacebookStandIn.nextSignIn(Outcome.CANCEL);
        Got<SocialUserInfo> cancelled = new Got<>();
        GTFacebookSocial.getProfile(game, cancelled);
        answer(next());
        assertTrue(cancelled.cancelled);
        assertTrue(MainActivity.currentActivity.isFinishing());

        // A failed sign-in and a graph error both reach onFail with the message shown, and the
        // graph error leaves no value.
        FacebookStandIn.nextSignIn(Outcome.ERROR);
        Got<SocialUserInfo[]> failed = new Got<>();
        GTFacebookSocial.getFriends(game, 0, 10, failed);
        answer(next());
        assertEquals("The login dialog failed", failed.fail);

        FacebookStandIn.nextGraphError("Graph is down");
        Got<SocialUserInfo> graph = new Got<>();
        GTFacebookSocial.getProfile(game, graph);
        answer(next());
        assertEquals("Graph is down", graph.fail);
        assertNull(graph.value);
    }

    @Test
    public void invitesAndSharesEndWithWhatTheDialogReported() throws Exception {
        Got<String[]> invited = new Got<>();
        GTFacebookSocial.inviteFriends(game, "Join me", SocialModule.SocialFriendType.APP_NON_USERS, invited);
        Activity sdk = next();
        answer(sdk);
        assertEquals("APP_NON_USERS", answer(sdk).getStringExtra("filter"));
        assertArrayEquals(new String[]{"200000000000004"}, invited.value);

        Got<Object> photo = new Got<>();
        // The caption reaches the share screen as the first entry of its "photos" list, and
        // success yields a Sharer.Result.
        GTFacebookSocial.sharePhoto(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "My castle", photo);
        assertEquals("My castle", answer(next()).getStringArrayListExtra("photos").get(0));
        assertTrue(photo.value instanceof Sharer.Result);

        Got<Object> custom = new Got<>();
        GTFacebookSocial.customShareLink(game, "https://game.example/event", custom);
        assertEquals("https://game.example/event", answer(next()).getStringExtra("link"));
        assertTrue(custom.value instanceof Sharer.Result);

        Got<Object> link = new Got<>();
        // A link with a title and image is not shared as is. The screen gets a share.php URL on
        // the SDK server, and fetching it returns a page whose h1 is the title.
        GTFacebookSocial.shareLink(game, "https://game.example/news", "https://game.example/n.png", "Big update",
                "New castle", link);
        String shared = answer(next()).getStringExtra("link");
        assertTrue(shared, shared.startsWith("https://sdk.example/api-v2/share.php/"));
        assertTrue("signed page", GameSdkTestSupport.http("GET", shared, null)[1].contains("<h1>Big update</h1>"));
        assertTrue(link.value instanceof Sharer.Result);

        // With the token cleared, the only screen is the SHARE screen in FEED mode, which shows a
        // feed share needs no sign-in.
        AccessToken.setCurrentAccessToken(null);
        Got<Sharer.Result> feed = new Got<>();
        GTFacebookSocial.shareFacebookFeed(game, "https://game.example/feed", "Feed", "https://game.example/f.png",
                "Feed text", feed);
        Intent dialog = answer(next());
        assertEquals("feed shares without sign-in", FacebookActivity.SHARE, dialog.getStringExtra("kind"));
        assertEquals("FEED", dialog.getStringExtra("mode"));
        assertEquals("Feed", dialog.getStringExtra("title"));
        assertNotNull(feed.value);
    }

    @Test
    public void cancelledOrFailedDialogsAndANullPhotoReachTheListener() {
        Got<Object> cancelled = new Got<>();
        GTFacebookSocial.customShareLink(game, "https://game.example/event", cancelled);
        // Two screens are answered from the same SDK screen. nextDialog is set between the two
        // answers, so only the second one reports a cancel.
        Activity sdk = next();
        answer(sdk);
        FacebookStandIn.nextDialog(Outcome.CANCEL);
        answer(sdk);
        assertTrue(cancelled.cancelled);

        FacebookStandIn.nextDialog(Outcome.ERROR);
        Got<String[]> failed = new Got<>();
        GTFacebookSocial.inviteFriends(game, "Join me", SocialModule.SocialFriendType.APP_USERS, failed);
        answer(next());
        assertEquals("The game_request dialog failed", failed.fail);

        Got<Object> noPhoto = new Got<>();
        // A null bitmap fails before any screen is started: next() creates only the SDK screen.
        GTFacebookSocial.sharePhoto(game, null, "x", noPhoto);
        next();
        assertEquals("Your bitmap is null", noPhoto.fail);
        assertNull(started());

        // With share dialogs turned off, the feed share fails and the SDK screen closes.
        FacebookStandIn.shareDialogs(false);
        Got<Sharer.Result> feed = new Got<>();
        GTFacebookSocial.shareFacebookFeed(game, "https://game.example/feed", "Feed", "https://game.example/f.png",
                "Feed text", feed);
        next();
        assertNotNull(feed.fail);
        assertTrue("hub closed with the screen", MainActivity.currentActivity.isFinishing());

        Got<Object> link = new Got<>();
        GTFacebookSocial.customShareLink(game, "https://game.example/event", link);
        next();
        // With share dialogs still off, customShareLink ends in an alert. The message tapAlert
        // returns is also what the listener's onFail received.
        assertEquals(GameSdkTestSupport.tapAlert(), link.fail);
    }
}
