/*
 * Stand-in for the Facebook SDK: the screen the sign-in, share and game-request dialogs open. It shows nothing and
 * finishes at once with the outcome FacebookStandIn is set to (the stand-in account signs in / the dialog
 * completes, or the user cancels, or an error), handed back through onActivityResult to the CallbackManager.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String LOGIN = "login";
    public static final String SHARE = "share";
    public static final String GAME_REQUEST = "game_request";

    /** The Intent a dialog starts; kind is LOGIN, SHARE or GAME_REQUEST. */
    public static Intent request(Context context, String kind) {
        return new Intent(context, FacebookActivity.class).putExtra("kind", kind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent().getStringExtra("kind");
        FacebookStandIn.Outcome outcome = LOGIN.equals(kind) ? FacebookStandIn.takeSignIn() : FacebookStandIn.takeDialog();
        if (outcome == FacebookStandIn.Outcome.CANCEL) {
            setResult(RESULT_CANCELED);
        } else if (outcome == FacebookStandIn.Outcome.ERROR) {
            setResult(RESULT_OK, new Intent().putExtra("error", "The " + kind + " dialog failed"));
        } else {
            setResult(RESULT_OK, FacebookStandIn.answer(kind, getIntent()));
        }
        finish();
    }
}
