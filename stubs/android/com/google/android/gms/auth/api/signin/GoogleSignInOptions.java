/* Stand-in for Google Sign-In (play-services-auth): what a sign-in asks for (ID token for a client id, email). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    String clientId;
    String serverClientId;
    boolean email;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions from) {
            options.clientId = from.clientId;
            options.serverClientId = from.serverClientId;
            options.email = from.email;
        }

        public Builder requestIdToken(String serverClientId) {
            options.clientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
