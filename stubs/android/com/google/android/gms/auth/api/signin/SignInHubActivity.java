/*
 * Stand-in for Google Sign-In (play-services-auth): the account picker. It shows nothing and finishes at once with
 * the outcome GoogleSignInStandIn is set to (the stand-in account signs in, or cancel, or an error), which the caller
 * reads with Auth.GoogleSignInApi.getSignInResultFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        GoogleSignInResult result = GoogleSignInStandIn.pick(getIntent().getStringExtra("clientId"));
        data.putExtra("status", result.getStatus().getStatusCode());
        GoogleSignInAccount account = result.getSignInAccount();
        if (account != null) {
            data.putExtra("id", account.getId()).putExtra("email", account.getEmail())
                    .putExtra("name", account.getDisplayName()).putExtra("idToken", account.getIdToken())
                    .putExtra("expires", account.expiresAt);
        }
        setResult(result.isSuccess() ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
