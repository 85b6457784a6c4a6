/* Stand-in for AppAuth's AuthorizationException (net.openid.appauth): why a sign-in, token or sign-out step failed. */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {
    static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    AuthorizationException(String message) {
        super(message);
    }

    /**
     * Only the message is kept; AppAuth's also holds type and code.
     */
    public static AuthorizationException fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_EXCEPTION)) {
            return null;
        }
        return new AuthorizationException(data.getStringExtra(EXTRA_EXCEPTION));
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_EXCEPTION, getMessage());
    }
}
