package example;

import static com.syverio.client.XGTestSupport.await;
import static com.syverio.client.XGTestSupport.awaitGeneric;
import static com.syverio.client.XGTestSupport.awaitUnity;
import static com.syverio.client.XGTestSupport.http;
import static com.syverio.client.XGTestSupport.loginAsGuest;
import static com.syverio.client.XGTestSupport.start;
import static com.syverio.client.XGTestSupport.tap;

import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program under Robolectric: the launcher XGSplashActivity starts the channel framework and the game activity,
 * then this does Unity's part, calling SYVERIOUnity3DWrapper as the game's scripts would (and tapping the SDK's
 * screens where a player would), and prints each message Unity receives. Run: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Index of the first Unity message not yet printed. It persists between show calls.
     */
    private int shown;

    /** Prints the messages Unity got since the last call. */
    private void show(String step) {
        System.out.println(step);
        // Moving shown forward means each message is printed exactly once over the whole run.
        for (; shown < UnityPlayer.messages.size(); shown++) {
            String[] m = UnityPlayer.messages.get(shown);
            System.out.println("  Unity <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }

    @Test
    public void run() throws Exception {
        // A role id unique to each run, so the questionnaire stubbed below matches only this run's
        // role.
        String roleId = "hero-" + System.currentTimeMillis();
        String role = "{\"uid\":\"u1\",\"roleId\":\"" + roleId + "\",\"roleName\":\"Hero\",\"roleLevel\":\"1\","
                + "\"serverId\":\"s1\",\"serverName\":\"Server 1\"}";
        // the questionnaire server holds one questionnaire for this role
        http("https://questionnaire.xg.example/__stub/questionnaire", "serverId=s1&roleId=" + roleId + "&id=q1&title=Survey");

        start();
        SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
        unity.setCallback();
        show("1. launched, callbacks set");

        loginAsGuest(); // taps "Play as guest" on the SDK's login screen
        show("2. logged in as a guest");

        unity.onCreateRole(role);
        unity.onEnterGame(role);
        // onEnterGame refreshes the questionnaire for the role, so this waits for that result
        // before paying.
        awaitUnity("onQuestionnaireRefresh");
        show("3. role created and entered");

        unity.pay("{\"roleId\":\"" + roleId + "\",\"serverId\":\"s1\",\"productId\":\"gem_60\",\"productName\":\"60 Gems\","
                + "\"gameTradeNo\":\"T" + System.currentTimeMillis() + "\",\"payAmount\":99,\"totalAmount\":99}");
        tap("OK"); // the store left it unpaid; the SDK says so
        awaitUnity("onPayFail");
        show("4. paid (unpaid)");

        unity.openXgShare("{\"shareLinkUrl\":\"https://game.example/event\"}");
        awaitUnity("onShareSuccess");
        show("5. shared a link");

        unity.callXGMethod("getUserProfile", "", "profile");
        awaitGeneric("profile");
        unity.onEvent(role, "e1", "open_bag", 1, "{\"bag\":\"main\"}");
        unity.setPingServer("127.0.0.1");
        show("6. generic method called, event sent, server pinged");

        // The refresh may answer under more than one message name, so this waits for any message
        // after the count taken here.
        int before = UnityPlayer.messages.size();
        unity.refreshQuestionnaire(role, "m1", "Cave", "{}");
        await("the questionnaire refreshed", () -> UnityPlayer.messages.size() > before);
        // The 10% and 90% icon position is only logged; the dialog opens with its default theme.
        unity.openXgQuestionnaire(10, 90, "");
        tap("Submit");
        awaitUnity("onQuestionnaireFinish");
        show("7. questionnaire refreshed, opened and answered");

        unity.logout("");
        awaitUnity("onLogoutFinish");
        unity.exit("");
        // With no channel exit dialog, the game is told to show its own.
        awaitUnity("onNoChannelExiter");
        show("8. logged out and exited");
    }
}
