/*
 * Checks SDK calls that pass data to AppsFlyer, AIHelp and the Play in-app review, plus the saved
 * user game and GTExtension.setUserID. Each test starts from a fresh INIT. The AppsFlyerLib and
 * AIHelpSupport classes used here record calls in static lists that setUp clears, so the
 * assertions read only what the SDK passed during this test. Users are saved through
 * GameSdkTestSupport.signIn with IDs like "9001-5", and the assertions expect the part before the
 * dash as the user ID.
 */
package vng.com.gtsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.aiHelp.ConversationConfig;
import vng.com.gtsdk.core.model.aiHelp.FaqConfig;
import vng.com.gtsdk.core.model.aiHelp.OperationConfig;
import vng.com.gtsdk.gtextension.GTExtension;

/** AppsFlyer events, the user's game, GTExtension, rating, AIHelp and remote config. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {
    private Activity game;

    @Before
    public void setUp() {
        game = GameSdkTestSupport.start();
        // Both lists are static and outlive tests, so they are cleared after start() and only this
        // test's calls count.
        AppsFlyerLib.getInstance().events.clear();
        AIHelpSupport.calls.clear();
    }

    @Test
    public void appsflyerEventsCarryTheSdksFields() {
        // The stored guest supplies the user ID and type fields checked on every event below.
        GameSdkTestSupport.signIn("9001-5");
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", 10);
        GTSDK.appsflyerEventLogin(game, new HashMap<String, Object>());
        GTSDK.appsflyerEventCompleteRegistration(game, new HashMap<String, Object>());
        GTSDK.appsflyerEventLevelAchieved(game, values);
        GTSDK.appsflyerEventTutorialCompletion(game, new HashMap<String, Object>());
        GTSDK.appsflyerCustomEvent(game, "guild_join", new HashMap<String, Object>());

        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events) {
            names.add(event.name);
            // Every event, the custom one too, carries the same three SDK fields next to the
            // caller's values.
            assertEquals("9001", event.values.get("vng_ge_user_id"));
            assertEquals("GU_", event.values.get("vng_ge_user_type"));
            assertEquals(GTSDK.getVersion(), event.values.get("vng_ge_sdk_version"));
        }
        assertEquals(List.of("af_login", "af_complete_registration", "af_level_achieved", "af_tutorial_completion",
                "guild_join"), names);
        // The caller's af_level survives next to the added fields, in the third recorded event.
        assertEquals(10, AppsFlyerLib.getInstance().events.get(2).values.get("af_level"));
    }

    @Test
    public void theUsersGameIsSavedOnlyWithASignedInUser() {
        // After signOut clears lastLoginType, setUserGame saves nothing and getUserGame gives
        // null.
        GameSdkTestSupport.signOut();
        GTSDK.setUserGame("s1", "r1");
        assertNull(GTSDK.getUserGame());
        GameSdkTestSupport.signIn("9002-5");
        GTSDK.setUserGame("s2", "r7");
        GameUser user = GTSDK.getUserGame();
        // The saved game takes its user ID from the signed-in user, without the dash suffix.
        assertEquals("9002 s2 r7", user.userID + " " + user.serverID + " " + user.roleID);
    }

    @Test
    public void setUserIdMakesTheCurrentUserAndLogsTheLogin() {
        // setUserID makes the current user at once, but its login log arrives asynchronously,
        // hence the await.
        GTExtension.setUserID(game, "9100", 5);
        assertEquals("9100", GTSDK.currentUserInfo().userId);
        await("the login log at the SDK root", () -> GameSdkTestSupport.sdkLog().matches("(?s).*\"userID\":\"9100\".*"));
    }

    @Test
    public void ratingLaunchesTheInAppReview() {
        // launchedFlows is a static counter that is never reset, so the test checks for an
        // increase of one.
        int launched = ReviewManagerFactory.launchedFlows;
        GTSDK.rating(game);
        assertEquals(launched + 1, ReviewManagerFactory.launchedFlows);
    }

    @Test
    public void aiHelpCallsReachAIHelpForTheSignedInUser() throws Exception {
        GameSdkTestSupport.signIn("9003-5");
        // The JSON given here is merged into the customData sent with updateUserInfo, as the vip
        // check below shows.
        GTSDK.setAIHelpUser(game, "r1", "Hero", "s1", "vip", new JSONObject("{\"vip\":3}"));
        ConversationConfig conversation = new ConversationConfig(ConversationIntent.HUMAN_SUPPORT, false);
        GTSDK.showAIHelpConversation(game, conversation);
        GTSDK.showAllFAQSections(game, new FaqConfig(ShowConversationMoment.NEVER, conversation));
        GTSDK.showFAQSection(game, "sec-1", new FaqConfig(ShowConversationMoment.NEVER, null));
        GTSDK.showSingleFAQ(game, "faq-9", new FaqConfig(ShowConversationMoment.NEVER, null));
        GTSDK.showOperation(game, new OperationConfig(1, "Support", null));

        List<String> methods = new ArrayList<>();
        for (AIHelpSupport.Call call : AIHelpSupport.calls) {
            methods.add(call.method);
        }
        assertEquals(List.of("updateUserInfo", "showConversation", "showAllFAQSections", "showFAQSection",
                "showSingleFAQ", "showOperation"), methods);
        // The first recorded call is updateUserInfo. Its UserConfig carries the user ID and a
        // customData JSON string with the role, server, login type and a signature.
        UserConfig user = (UserConfig) AIHelpSupport.calls.get(0).args[0];
        assertEquals("9003", user.userId);
        JSONObject custom = new JSONObject(user.customData);
        assertEquals("3 r1 Hero s1 GU", custom.getInt("vip") + " " + custom.getString("roleID") + " "
                + custom.getString("roleName") + " " + custom.getString("serverID") + " "
                + custom.getString("userProfileLoginType"));
        // Only the signature's length of 16 characters is checked, not its content.
        assertEquals(16, custom.getString("userProfileSig").length());
        // The fifth call, showSingleFAQ, gets the FAQ ID as its first argument.
        assertEquals("faq-9", AIHelpSupport.calls.get(4).args[0]);
    }

    @Test
    public void aiHelpWithAMissingKeyOrUserShowsTheAlertInstead() {
        GameSdkTestSupport.signIn("9004-5");
        String domain = GTSDK.shared.gameInfo.aiHelpDomain;
        // An empty aiHelpDomain counts as a missing key, so showFAQ shows the missing-param alert.
        // The domain is restored before the next case.
        GTSDK.shared.gameInfo.aiHelpDomain = "";
        GTSDK.showFAQ(game);
        assertEquals(game.getString(R.string.missing_sdk_param), GameSdkTestSupport.alert());
        GTSDK.shared.gameInfo.aiHelpDomain = domain;

        GameSdkTestSupport.signOut();
        // With no signed-in user, showOperation shows the other alert; neither case reaches
        // AIHelp, so calls stays empty.
        GTSDK.showOperation(game);
        assertEquals(game.getString(R.string.missing_ai_help_paramas), GameSdkTestSupport.alert());
        assertTrue(AIHelpSupport.calls.isEmpty());
    }
}
