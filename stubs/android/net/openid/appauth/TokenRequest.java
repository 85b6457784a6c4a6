/* Stand-in for AppAuth's TokenRequest (net.openid.appauth): an authorization-code exchange at the token endpoint. */
package net.openid.appauth;

import android.net.Uri;

public class TokenRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final Uri redirectUri;
    public final String authorizationCode;

    /**
     * Code exchange only; no grant type, verifier or refresh token.
     */
    TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, Uri redirectUri, String authorizationCode) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
    }
}
