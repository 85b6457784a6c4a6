/* Stand-in for AppAuth's TokenResponse (net.openid.appauth): the tokens the token endpoint issued. */
package net.openid.appauth;

public class TokenResponse {
    public final String accessToken;
    /** When the access token expires, in milliseconds since the epoch. */
    public final Long accessTokenExpirationTime;
    public final String idToken;

    TokenResponse(String accessToken, Long accessTokenExpirationTime, String idToken) {
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.idToken = idToken;
    }
}
