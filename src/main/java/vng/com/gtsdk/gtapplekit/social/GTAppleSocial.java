/*
 * Social login module that starts a sign-in activity and later turns the returned activity result
 * into listener callbacks. login stores the listener and launches the activity. For REQUEST_CODE
 * only, onActivityResult checks an MD5 signature built from the "siak" value given to the
 * constructor and the returned parameters. It then reports the code and client ID on success, a
 * cancel for RESULT_CANCELED or a missing URI, and a failure for a signature mismatch or
 * RESULT_ERROR. The listener field links the two calls, so login must run before a result arrives
 * for any callback to be delivered.
 */
package vng.com.gtsdk.gtapplekit.social;

import static vng.com.gtsdk.gtapplekit.AppleConstants.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtapplekit.AppleConstants;
import vng.com.gtsdk.gtapplekit.AppleSignInActivity;
import vng.com.gtsdk.gtapplekit.R;

public class GTAppleSocial extends SocialModule {

    /**
     * Set by login and read by onActivityResult; every callback checks it for null first.
     */
    public SocialListener<HashMap<String, Object>> listener;
    private String siak;
    public GTAppleSocial(Activity activity, JSONObject params) {
        // Read once from the module parameters and used as the prefix of the signed string in
        // onActivityResult.
        this.siak = params.optString("siak");
    }

    @Override
    public void login(SocialListener<HashMap<String, Object>> listener) {
        this.listener = listener;
        Activity activity = Utils.getActivity();
        activity.startActivity(new Intent(activity, AppleSignInActivity.class));
    }

    @Override
    public void logout() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code are ignored.
        if (requestCode != AppleConstants.REQUEST_CODE)
            return;
        if (resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            if (uri != null) {
                String strRESULT = uri.getQueryParameter(RETURN_CODE);
                String strAppID = uri.getQueryParameter(APP_ID);
                String strSESSION = uri.getQueryParameter(SESSION);
                String strUserID = uri.getQueryParameter(USER_ID);
                String strLoginType = uri.getQueryParameter(LOGIN_TYPE);
                String strTimeStamp = uri.getQueryParameter(TIME_STAMP);
                String checkSig = uri.getQueryParameter(SIG);
                // MD5 of siak followed by success, appID, session, userID, loginType and ts,
                // joined with no separator in that order; code and clientID are not covered, and a
                // null parameter joins as the text "null".
                String sig = Utils.md5(this.siak+strRESULT+strAppID+strSESSION+strUserID+strLoginType+strTimeStamp);
                if (!checkSig.equals(sig)){
                    if (this.listener != null){
                        this.listener.onFail(Utils.getString(R.string.sc__error));
                    }
                    return;
                }
                String strCode = uri.getQueryParameter(KEY_CODE);
                String strClientID = uri.getQueryParameter(KEY_CLIENT_ID);
                // Only code and clientID reach the listener, keyed by the same parameter names.
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put(KEY_CODE,strCode);
                hashMap.put(KEY_CLIENT_ID,strClientID);
                if (this.listener != null){
                    this.listener.onSuccess(hashMap);
                }
            } else {
                // RESULT_OK without a URI is reported as a cancel rather than an error.
                if (this.listener != null){
                    this.listener.onCancel();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED){
            if (this.listener != null){
                this.listener.onCancel();
            }
        } else if (resultCode == AppleConstants.RESULT_ERROR){
            if (this.listener != null){
                this.listener.onFail(Utils.getString(R.string.apple_sign_in_error));
            }
        }
    }

}
