/* Stand-in for AppAuth's AuthState (net.openid.appauth): the provider and the last tokens it issued. */
package net.openid.appauth;

public class AuthState {
    private final AuthorizationServiceConfiguration configuration;
    private TokenResponse lastTokenResponse;

    public AuthState(AuthorizationServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        if (response != null) {
            lastTokenResponse = response;
        }
    }

    public String getIdToken() {
        return lastTokenResponse == null ? null : lastTokenResponse.idToken;
    }
}
