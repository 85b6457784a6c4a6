/* Stand-in for AppAuth's AuthorizationRequest (net.openid.appauth): an authorization-code request to a provider. */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

public class AuthorizationRequest {
    static final String EXTRA_CONFIG = "net.openid.appauth.configuration";
    private static final String EXTRA_CLIENT_ID = "net.openid.appauth.clientId";
    private static final String EXTRA_RESPONSE_TYPE = "net.openid.appauth.responseType";
    private static final String EXTRA_REDIRECT_URI = "net.openid.appauth.redirectUri";
    private static final String EXTRA_SCOPE = "net.openid.appauth.scope";

    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;

    AuthorizationRequest(AuthorizationServiceConfiguration configuration, String clientId, String responseType,
                         Uri redirectUri, String scope) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    public static class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        /** As AppAuth's, refuses an empty client id or a missing redirect URI. */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("client ID cannot be null or empty");
            }
            if (redirectUri == null) {
                throw new NullPointerException("redirect URI cannot be null or empty");
            }
            // Unlike AppAuth's builder, a null configuration or an empty response type is not
            // refused here.
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            // An empty scope is kept as given, where AppAuth stores null for it.
            this.scope = scope;
            return this;
        }

        /**
         * AppAuth's builder adds a random state, nonce and PKCE code verifier by default; the
         * request built here carries none of them.
         */
        public AuthorizationRequest build() {
            return new AuthorizationRequest(configuration, clientId, responseType, redirectUri, scope);
        }
    }

    Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_CONFIG, configuration.discoveryDoc)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_RESPONSE_TYPE, responseType)
                .putExtra(EXTRA_REDIRECT_URI, redirectUri == null ? null : redirectUri.toString())
                .putExtra(EXTRA_SCOPE, scope);
    }

    static AuthorizationRequest from(Intent intent) {
        String redirect = intent.getStringExtra(EXTRA_REDIRECT_URI);
        return new AuthorizationRequest(new AuthorizationServiceConfiguration(intent.getStringExtra(EXTRA_CONFIG)),
                intent.getStringExtra(EXTRA_CLIENT_ID), intent.getStringExtra(EXTRA_RESPONSE_TYPE),
                redirect == null ? null : Uri.parse(redirect), intent.getStringExtra(EXTRA_SCOPE));
    }
}
