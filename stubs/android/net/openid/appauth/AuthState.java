/* Stand-in for AppAuth's AuthState (net.openid.appauth): the last tokens the provider issued. */
package net.openid.appauth;

public class AuthState {
    private TokenResponse lastTokenResponse;

    public AuthState(AuthorizationServiceConfiguration configuration) {
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        // ex is ignored here, unlike AppAuth's update, which records it when it is an OAuth error.
        if (response != null) {
            lastTokenResponse = response;
        }
    }

    public String getIdToken() {
        return lastTokenResponse == null ? null : lastTokenResponse.idToken;
    }
}
