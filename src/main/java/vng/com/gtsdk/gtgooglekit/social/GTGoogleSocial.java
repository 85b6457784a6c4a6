/*
 * Wraps Google Sign-In as a social module. The constructor builds sign-in options and an API
 * client from the configured client ID, and login launches the sign-in activity. The host must
 * route the returned intent to onActivityResult, which maps it through handleSignInResult into
 * calls on the listener that login saved. onStart and onStop connect and disconnect the shared
 * client, which googleSilentLogin also uses for sign-in without UI.
 */
package vng.com.gtsdk.gtgooglekit.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtgooglekit.R;

public class GTGoogleSocial extends SocialModule {
    private static final int RC_SIGN_IN = 0;
    /**
     * Set by each login call; onActivityResult reports to whichever listener the most recent login
     * stored.
     */
    private SocialListener listener;
    private GoogleApiClient apiClient;
    /**
     * Kept so logout can build a sign-in client with the same options.
     */
    GoogleSignInOptions gso;
    private String clientID;
    private static final String GoogleAuthCode = "GTGoogleAuthCode";
    private static final String GoogleAccessToken = "GTGoogleAssessToken";
    /**
     * Holds the account from the last successful interactive or silent sign-in; callers read
     * details here because onSuccess passes only an empty map.
     */
    public GoogleUserInfo gInfo;

    public GTGoogleSocial(Activity activity, JSONObject config) {
        Utils.printLog("GG======== " + activity.toString());
        Utils.printLog("GG======== " + Utils.getActivity().toString());
        try {
            // getString throws when googleClientId is absent, which skips both builders and leaves
            // gso and apiClient unset.
            clientID = config.getString("googleClientId");
            // The same client ID requests both the ID token and the server auth code, but
            // handleSignInResult keeps only the ID token.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestServerAuthCode(clientID)
                    .requestEmail()
                    .build();

            // The client is bound to Utils.getActivity(), not to the activity parameter.
            apiClient = new GoogleApiClient.Builder(Utils.getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (JSONException e) {
            Utils.throwException(e);
        }
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> socialListener) {
        GTSDK.shared.showHub();
        listener = socialListener;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        Utils.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        Utils.removeString(GoogleAccessToken);
        // Signs out through a new GoogleSignIn client built from gso rather than through
        // apiClient.
        GoogleSignIn.getClient(Utils.getActivity(), gso).signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the intent yields no sign-in result, the listener gets no call at all.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null) {
            handleSignInResult(result, new GoogleHandleResultCallback() {
                @Override
                public void onSuccess(GoogleUserInfo userInfo) {
                    listener.onSuccess(new HashMap<String, Object>());
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(String errorString) {
                    listener.onFail(errorString);
                }
            });
        }
    }

    @Override
    public void onStart() {
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
    }

    public void googleSilentLogin(final GoogleHandleResultCallback callback) {
        // Runs the result through the same mapping as interactive sign-in, so a success also
        // updates gInfo.
        Auth.GoogleSignInApi.silentSignIn(apiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult googleSignInResult) {
                handleSignInResult(googleSignInResult, callback);
            }
        });
    }

    private void handleSignInResult(GoogleSignInResult result, GoogleHandleResultCallback callback) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            GoogleUserInfo userInfo = new GoogleUserInfo();
            userInfo.fullName = acct.getDisplayName();
            userInfo.email = acct.getEmail();
            userInfo.userID = acct.getId();
            // oauthCode receives the ID token, not the server auth code.
            userInfo.oauthCode = acct.getIdToken();
            gInfo = userInfo;
            callback.onSuccess(userInfo);
        } else {
            // Both the sign-in cancel code and the common cancel code map to onCancel. A network
            // error gets a localized message, and any other status is reported by its string form.
            if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || result.getStatus().getStatusCode() == CommonStatusCodes.CANCELED) {
                callback.onCancel();
            } else if (result.getStatus().getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                callback.onFailed(Utils.getString(R.string.GTSDKLS2019042416591884));
            } else {
                callback.onFailed(result.getStatus().toString());
            }
        }
    }

    /**
     * With no cached last account this returns false, so having no account looks the same as
     * having an account that has not expired.
     */
    public static boolean isAccountEpried(Activity activity) {
        GoogleSignInAccount userinfo = GoogleSignIn.getLastSignedInAccount(activity);
        if (userinfo != null) {
            return userinfo.isExpired();
        }else {
            return false;
        }
    }

    public class GoogleUserInfo {
        public String userID;
        public String oauthCode;
        public String fullName;
        public String email;
    }
}
