/*
 * Stand-in for Google Sign-In (play-services-auth): the stand-in account, the last signed-in account, and the small
 * control surface a test uses. Nothing outside tests calls the public methods: by default the picker and silent
 * sign-in sign in as the stand-in account. Its ID token is a JWT with alg "none" (payload: iss, aud = the client
 * id, sub, email, name, iat, exp), made fresh at each sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignInStandIn {
    /** How the next sign-in (picker or silent) ends. */
    public enum Outcome { SIGN_IN, CANCEL, NETWORK_ERROR, FAILED }

    public static final String ID = "110000000000000000001";
    public static final String EMAIL = "player@gmail.example";
    public static final String DISPLAY_NAME = "Stand-in Player";
    static final long TOKEN_LIFETIME_MS = 3600_000L;

    static GoogleSignInAccount last;
    private static Outcome next = Outcome.SIGN_IN;

    private GoogleSignInStandIn() {
    }

    /** Nobody signed in, next outcome SIGN_IN. */
    public static void reset() {
        last = null;
        next = Outcome.SIGN_IN;
    }

    /** Sets how the next sign-in ends (once; the one after it signs in again). */
    public static void next(Outcome outcome) {
        next = outcome;
    }

    /** Makes the last signed-in account's ID token expired. */
    public static void expire() {
        if (last != null) {
            last.expiresAt = System.currentTimeMillis() - 1000;
        }
    }

    /** The account picker: the stand-in account signs in, or the set outcome. */
    static GoogleSignInResult pick(String clientId) {
        Status failed = takeFailure();
        return failed != null ? new GoogleSignInResult(null, failed) : signIn(clientId);
    }

    /** Silent sign-in: a fresh token for the last signed-in account; none signed in needs the picker. */
    static GoogleSignInResult silentSignIn(String clientId) {
        Status failed = takeFailure();
        if (failed != null) {
            return new GoogleSignInResult(null, failed);
        }
        if (last == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        return signIn(clientId);
    }

    private static Status takeFailure() {
        Outcome o = next;
        next = Outcome.SIGN_IN;
        switch (o) {
            case CANCEL:
                return new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            case NETWORK_ERROR:
                return new Status(CommonStatusCodes.NETWORK_ERROR);
            case FAILED:
                return new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED);
            default:
                return null;
        }
    }

    private static GoogleSignInResult signIn(String clientId) {
        long now = System.currentTimeMillis();
        String idToken;
        try {
            JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                    .put("sub", ID).put("email", EMAIL).put("name", DISPLAY_NAME)
                    .put("iat", now / 1000).put("exp", (now + TOKEN_LIFETIME_MS) / 1000);
            idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        last = new GoogleSignInAccount(ID, EMAIL, DISPLAY_NAME, idToken, now + TOKEN_LIFETIME_MS);
        return new GoogleSignInResult(last, Status.RESULT_SUCCESS);
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
