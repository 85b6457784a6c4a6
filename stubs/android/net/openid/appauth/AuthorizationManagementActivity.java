/*
 * Stand-in for AppAuth's AuthorizationManagementActivity (net.openid.appauth), which runs the provider's sign-in and
 * sign-out pages in a browser. It shows no page. For a sign-in it asks the provider's authorize endpoint, as the
 * stand-in account named by the test switch {@link #account}, for a code (or cancels when {@link #cancel} is set); for
 * a sign-out it calls the end-session endpoint. It finishes with the result AppAuth hands to onActivityResult.
 */
package net.openid.appauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class AuthorizationManagementActivity extends Activity {
    /** Test switches: the account the user signs in as (one the CIAM stand-in server holds), or a cancel. */
    public static String account = "ciam.player";
    public static boolean cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final boolean endSession = request.hasExtra(EndSessionRequest.EXTRA_STATE);
        if (!endSession && cancel) {
            setResult(RESULT_CANCELED, new AuthorizationException("User cancelled flow").toIntent());
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result;
                try {
                    result = endSession ? endSession(EndSessionRequest.from(request)) : authorize(request);
                } catch (Exception e) {
                    result = new AuthorizationException("Network error: " + e.getMessage()).toIntent();
                }
                final Intent data = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    private static Intent authorize(Intent requestIntent) throws Exception {
        AuthorizationRequest request = AuthorizationRequest.from(requestIntent);
        // No state or code challenge is sent, and the redirect's state is never compared; AppAuth
        // fails a sign-in whose state differs from the request's.
        String[] answer = AuthorizationService.http("GET", request.configuration.authorizationEndpoint + "?"
                + AuthorizationService.query("response_type", request.responseType, "client_id", request.clientId,
                "redirect_uri", request.redirectUri == null ? null : request.redirectUri.toString(),
                "scope", request.scope, "login_hint", account), null);
        if (answer[2] == null) {
            return new AuthorizationException("Authorization refused: " + answer[0] + " " + answer[1]).toIntent();
        }
        Map<String, String> redirect = AuthorizationService.params(answer[2]);
        if (redirect.get("code") == null) {
            return new AuthorizationException(redirect.get("error") + ": " + redirect.get("error_description")).toIntent();
        }
        return new Intent().putExtras(requestIntent).putExtra(AuthorizationResponse.EXTRA_RESPONSE, redirect.get("code"));
    }

    private static Intent endSession(EndSessionRequest request) throws Exception {
        String[] answer = AuthorizationService.http("GET", request.configuration.endSessionEndpoint + "?"
                + AuthorizationService.query("id_token_hint", request.idTokenHint, "post_logout_redirect_uri",
                request.postLogoutRedirectUri == null ? null : request.postLogoutRedirectUri.toString(),
                "state", request.state), null);
        if (answer[2] == null) {
            return new AuthorizationException("Sign-out refused: " + answer[0] + " " + answer[1]).toIntent();
        }
        // The state is passed back unchecked here; AppAuth fails a sign-out whose state differs
        // from the request's.
        return new Intent().putExtra(EndSessionResponse.EXTRA_RESPONSE, AuthorizationService.params(answer[2]).get("state"));
    }
}
