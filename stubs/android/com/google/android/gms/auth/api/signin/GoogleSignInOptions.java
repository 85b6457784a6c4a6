/* Stand-in for Google Sign-In (play-services-auth): what a sign-in asks for (an ID token for a client id). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    String clientId;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions from) {
            options.clientId = from.clientId;
        }

        public Builder requestIdToken(String serverClientId) {
            options.clientId = serverClientId;
            return this;
        }

        /**
         * This and requestEmail change nothing here; the library adds these requests to the built
         * options.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
