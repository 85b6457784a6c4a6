/* Stand-in for AppAuth's EndSessionResponse (net.openid.appauth): the provider's answer to a sign-out. */
package net.openid.appauth;

import android.content.Intent;

public class EndSessionResponse {
    static final String EXTRA_RESPONSE = "net.openid.appauth.EndSessionResponse";

    private final String state;

    EndSessionResponse(String state) {
        this.state = state;
    }

    public static EndSessionResponse fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESPONSE)) {
            return null;
        }
        // Here the extra carries only the state, not AppAuth's JSON.
        return new EndSessionResponse(data.getStringExtra(EXTRA_RESPONSE));
    }

    public String getState() {
        return state;
    }
}
