/* Stand-in for AppAuth's EndSessionRequest (net.openid.appauth): a sign-out at the provider, with a fresh state. */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class EndSessionRequest {
    private static final String EXTRA_ID_TOKEN_HINT = "net.openid.appauth.idTokenHint";
    private static final String EXTRA_POST_LOGOUT_REDIRECT_URI = "net.openid.appauth.postLogoutRedirectUri";
    static final String EXTRA_STATE = "net.openid.appauth.endSessionState";

    public final AuthorizationServiceConfiguration configuration;
    public final String idTokenHint;
    public final Uri postLogoutRedirectUri;
    public final String state;

    EndSessionRequest(AuthorizationServiceConfiguration configuration, String idTokenHint, Uri postLogoutRedirectUri, String state) {
        this.configuration = configuration;
        this.idTokenHint = idTokenHint;
        this.postLogoutRedirectUri = postLogoutRedirectUri;
        this.state = state;
    }

    public static class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private String idTokenHint;
        private Uri postLogoutRedirectUri;

        public Builder(AuthorizationServiceConfiguration configuration) {
            this.configuration = configuration;
        }

        public Builder setIdTokenHint(String idTokenHint) {
            this.idTokenHint = idTokenHint;
            return this;
        }

        public Builder setPostLogoutRedirectUri(Uri postLogoutRedirectUri) {
            this.postLogoutRedirectUri = postLogoutRedirectUri;
            return this;
        }

        /**
         * The state is always a fresh random UUID, since this builder cannot set one; AppAuth's
         * builder lets the caller set the state and generates a random one only by default.
         */
        public EndSessionRequest build() {
            return new EndSessionRequest(configuration, idTokenHint, postLogoutRedirectUri, UUID.randomUUID().toString());
        }
    }

    Intent putInto(Intent intent) {
        return intent.putExtra(AuthorizationRequest.EXTRA_CONFIG, configuration.discoveryDoc)
                .putExtra(EXTRA_ID_TOKEN_HINT, idTokenHint)
                .putExtra(EXTRA_POST_LOGOUT_REDIRECT_URI, postLogoutRedirectUri == null ? null : postLogoutRedirectUri.toString())
                .putExtra(EXTRA_STATE, state);
    }

    static EndSessionRequest from(Intent intent) {
        String redirect = intent.getStringExtra(EXTRA_POST_LOGOUT_REDIRECT_URI);
        return new EndSessionRequest(new AuthorizationServiceConfiguration(intent.getStringExtra(AuthorizationRequest.EXTRA_CONFIG)),
                intent.getStringExtra(EXTRA_ID_TOKEN_HINT), redirect == null ? null : Uri.parse(redirect),
                intent.getStringExtra(EXTRA_STATE));
    }
}
