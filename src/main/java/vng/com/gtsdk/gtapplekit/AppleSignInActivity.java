/*
 * Makes a WebView the whole screen and loads the backend's Apple auth URL, passing the game ID and
 * redirect URI in the query. It catches the navigation that begins with that redirect URI.
 * Whatever result comes back, or a back press, closes this activity and passes the result on to
 * the registered Apple module.
 */
package vng.com.gtsdk.gtapplekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * Shows the Apple sign-in page of the game backend. The page ends by loading the redirect URL of
 * the Apple entry of GTSDK.json "modules" ("redirectUrl") with the signed result in its query; that
 * URL goes to AppleCallbackActivity, and its result to the Apple module
 * (GTAppleSocial.onActivityResult). Back cancels the sign-in.
 */
public class AppleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every navigation URL is compared against this prefix, so it must be the
        // same value the backend redirects to.
        final String redirectUri = appleConfig().optString("redirectUrl");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL without the redirect prefix loads normally inside the WebView.
                if (!url.startsWith(redirectUri)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), AppleSignInActivity.this, AppleCallbackActivity.class);
                // Started for a result, so the callback activity's answer comes back to
                // onActivityResult in this activity.
                startActivityForResult(intent, AppleConstants.REQUEST_CODE);
                return true;
            }
        });
        setContentView(webView);

        // appendQueryParameter percent-encodes the game ID and the redirect URI before they are
        // put into the URL.
        webView.loadUrl(Uri.parse(Utils.getRootURL() + "/apple/auth").buildUpon()
                .appendQueryParameter(AppleConstants.APP_ID, GTSDK.shared.gameInfo.gameID)
                .appendQueryParameter("redirect_uri", redirectUri)
                .build().toString());
    }

    private static JSONObject appleConfig() {
        JSONArray modules = GTSDK.shared.gameInfo.modules;
        // The modules != null test sits in the loop condition, so a missing array and a list with
        // no "Apple" entry both end in the empty object.
        for (int i = 0; modules != null && i < modules.length(); i++) {
            if ("Apple".equals(modules.optJSONObject(i).optString("name"))) {
                return modules.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request code, ends the activity and is handed on.
        finishWithResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The cancel carries the same request code as a real callback, so the module reads it as
        // the answer to its own request.
        finishWithResult(AppleConstants.REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    private void finishWithResult(int requestCode, int resultCode, Intent data) {
        // finish() only schedules the close, so the module call below still runs. With no Apple
        // module registered, the result is dropped.
        finish();
        SocialModule apple = GTSocialManager.shared.getModule("Apple");
        if (apple != null) {
            apple.onActivityResult(requestCode, resultCode, data);
        }
    }
}
