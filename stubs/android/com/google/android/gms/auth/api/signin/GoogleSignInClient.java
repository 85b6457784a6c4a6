/* Stand-in for Google Sign-In (play-services-auth): the client; signing out forgets the signed-in account. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        GoogleSignInStandIn.last = null;
        return Tasks.forResult(null);
    }
}
