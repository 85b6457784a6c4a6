/*
 * Stand-in for AppAuth's AuthorizationServiceConfiguration (net.openid.appauth): the endpoints of an OpenID provider,
 * fetched for real from its discovery document (GET, parsed off the main thread, result on the main thread).
 */
package net.openid.appauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationServiceConfiguration {

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException ex);
    }

    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;
    public final Uri endSessionEndpoint;
    /** The discovery document this was read from; it travels in the sign-in intents. */
    final String discoveryDoc;

    AuthorizationServiceConfiguration(String discoveryDoc) {
        try {
            JSONObject json = new JSONObject(discoveryDoc);
            authorizationEndpoint = Uri.parse(json.getString("authorization_endpoint"));
            tokenEndpoint = Uri.parse(json.getString("token_endpoint"));
            endSessionEndpoint = json.has("end_session_endpoint") ? Uri.parse(json.getString("end_session_endpoint")) : null;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a discovery document: " + e.getMessage(), e);
        }
        this.discoveryDoc = discoveryDoc;
    }

    public static void fetchFromUrl(final Uri discoveryUri, final RetrieveConfigurationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthorizationServiceConfiguration config = null;
                AuthorizationException error = null;
                try {
                    String[] answer = AuthorizationService.http("GET", discoveryUri.toString(), null);
                    if (!"200".equals(answer[0])) {
                        throw new java.io.IOException("discovery answered " + answer[0]);
                    }
                    config = new AuthorizationServiceConfiguration(answer[1]);
                } catch (Exception e) {
                    // Every failure here, whether a non-200 answer or a discovery document missing
                    // a required endpoint, becomes a plain network error; AppAuth gives a bad or
                    // unparseable discovery document its own error codes.
                    error = new AuthorizationException("Network error: " + e.getMessage());
                }
                final AuthorizationServiceConfiguration result = config;
                final AuthorizationException ex = error;
                AuthorizationService.onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchConfigurationCompleted(result, ex);
                    }
                });
            }
        }).start();
    }
}
