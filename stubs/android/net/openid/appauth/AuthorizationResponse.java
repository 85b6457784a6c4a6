/* Stand-in for AppAuth's AuthorizationResponse (net.openid.appauth): the code a provider gave for a request. */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationResponse {
    static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";

    public final AuthorizationRequest request;
    public final String authorizationCode;

    AuthorizationResponse(AuthorizationRequest request, String authorizationCode) {
        this.request = request;
        this.authorizationCode = authorizationCode;
    }

    /** The response in an activity result, or null when the result holds none (cancelled, failed, no data). */
    public static AuthorizationResponse fromIntent(Intent data) {
        // Null data gives null here; AppAuth's fromIntent throws on it.
        if (data == null || !data.hasExtra(EXTRA_RESPONSE)) {
            return null;
        }
        return new AuthorizationResponse(AuthorizationRequest.from(data), data.getStringExtra(EXTRA_RESPONSE));
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(request.configuration, request.clientId, request.redirectUri, authorizationCode);
    }
}
