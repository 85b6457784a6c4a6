/*
 * Checks GTSDK.translate against bootstrap settings served by the SDK server. Each test loads a
 * bootstrap through the login screen, optionally replacing its translate block. It then turns the
 * asynchronous translate callback into a return value and compares it with the expected text. The
 * @After reset restores the server's default bootstrap after every test.
 */
package vng.com.gtsdk.core.translation;

import static org.junit.Assert.assertEquals;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.http;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;

/** The translate block of the bootstrap (SDK root stand-in) sets the adapter; translations come from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    @After
    public void restoreBootstrap() {
        // Without this reset, a translate block posted by one test would stay on the server for
        // the tests that follow.
        http("POST", "https://sdk.example/__stub/sdk/reset", "");
    }

    /** Starts the SDK and opens the login screen, which reads the bootstrap, with translate replaced when given. */
    private static void bootstrap(String translate) {
        Activity game = GameSdkTestSupport.start();
        if (translate != null) {
            http("POST", "https://sdk.example/__stub/sdk/bootstrap", "{\"translate\":" + translate + "}");
        }
        // Cleared so the await below passes only once showLogin has loaded a fresh bootstrap, not
        // on one left over from an earlier test.
        BootInfo.shared = null;
        GTLoginManager.showLogin(game, new LoginListener() {
            public void onSuccess(UserInfo userInfo) {
            }

            public void onFail(Error error) {
            }
        });
        // Robolectric does not launch started activities by itself, so the login screen is built
        // here; the bootstrap is read only once that screen runs.
        GameSdkTestSupport.mainActivity(game);
        await("the bootstrap", () -> BootInfo.shared != null);
    }

    private static String translate(String text, String language) {
        // A one-element array lets the lambda store the callback's result; await polls until it is
        // non-null, so a callback that delivers null would time out.
        final String[] result = new String[1];
        // A null language selects the overload without a language, which picks the language
        // itself, as the tests below rely on.
        if (language == null) {
            GTSDK.translate(text, res -> result[0] = res);
        } else {
            GTSDK.translate(text, language, res -> result[0] = res);
        }
        await("the translation of " + text, () -> result[0] != null);
        return result[0];
    }

    @Test
    public void freeTranslationOfTheDefaultBootstrapInTheGivenOrCurrentLanguage() {
        bootstrap(null);
        assertEquals("bonjour monde", translate("hello world", "fr"));
        // Saving "es" as the user's language makes the call without a language translate into
        // Spanish.
        Utils.saveString("es", "USER_LANGUAGE");
        assertEquals("gracias amigo", translate("thanks friend", null));
    }

    @Test
    public void withoutAChosenLanguageTheIpCountrysLanguageIsUsed() throws Exception {
        GameSdkTestSupport.start();
        // The saved IP lookup gives fr as the country language and no user language is saved here,
        // so the translate without a language below falls back to French.
        Utils.saveModel(new IPInfo(new JSONObject("{\"country\":\"France\",\"country_code\":\"FR\","
                + "\"country_login\":\"FR\",\"country_language\":\"fr\"}")), "RESPONSEIP");
        bootstrap(null);
        assertEquals("bonjour", translate("hello", null));
    }

    @Test
    public void privateTranslationIsSignedAndAnUnsignedOneKeepsTheText() {
        // The SDK fills in the bracketed placeholders; keeping [sig] makes the request signed.
        String url = "https://translate.example/private?q=[text]&tl=[lang]&sig=[sig]&ts=[timestamp]&game_id=[game_id]";
        bootstrap("{\"type\":2,\"url\":\"" + url + "\"}");
        assertEquals("hola mundo", translate("hello world", "es"));
        // The ampersand checks that the text is encoded into the q parameter rather than splitting
        // the query.
        assertEquals("gracias & hola", translate("thanks & hello", "es"));

        // Dropping [sig] leaves the same endpoint unsigned, and the SDK then hands back the input
        // text unchanged.
        bootstrap("{\"type\":2,\"url\":\"" + url.replace("&sig=[sig]", "") + "\"}");
        assertEquals("hello world", translate("hello world", "es"));
    }

    @Test
    public void anotherTypeKeepsTheText() {
        // With type 3 the input comes back unchanged, even though the URL points at a working free
        // endpoint.
        bootstrap("{\"type\":3,\"url\":\"https://translate.example/free?q=[text]&tl=[lang]\"}");
        assertEquals("hello world", translate("hello world", "fr"));
    }
}
