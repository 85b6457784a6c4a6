/* Stand-in for Google Sign-In (play-services-auth): the signed-in account, with its ID token and when it expires. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;
    long expiresAt;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, long expiresAt) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
        this.expiresAt = expiresAt;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /** Expired five minutes before the ID token's end, as the library counts it. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt - 300_000L;
    }
}
