/*
 * Stand-in for Google Sign-In (play-services-auth): the legacy sign-in API. The sign-in Intent opens the stand-in
 * account picker (SignInHubActivity), whose result is read back with getSignInResultFromIntent; silent sign-in
 * refreshes the last signed-in account once the client is connected.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra("clientId", clientId(client));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("status")) {
            return null;
        }
        int code = data.getIntExtra("status", CommonStatusCodes.ERROR);
        if (code != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(code));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("name"), data.getStringExtra("idToken"), data.getLongExtra("expires", 0));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    /**
     * The result always comes later through the client here; the library can return one already
     * completed.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(final GoogleApiClient client) {
        return new OptionalPendingResult<>(client, () -> GoogleSignInStandIn.silentSignIn(clientId(client)));
    }

    private static String clientId(GoogleApiClient client) {
        Object options = client.getSignInOptions();
        return options instanceof GoogleSignInOptions ? ((GoogleSignInOptions) options).clientId : null;
    }
}
