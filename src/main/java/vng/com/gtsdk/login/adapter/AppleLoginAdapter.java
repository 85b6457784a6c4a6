/*
 * Signs a player in with Apple and registers or refreshes the matching game account on the user
 * server. create asks the Apple social module for an authorization code, requestCreateUser posts
 * that code with a signature to the createUser endpoint, and handleCreate builds, saves and
 * reports a new UserInfo. updateSession posts the stored user and session IDs to the session-check
 * endpoint, and handleUpdate writes the returned fields into the same UserInfo. In the server
 * replies, returnCode 1 applies the data at once and 2 shows the server message and applies the
 * data after the player taps OK. Other codes end in listener.onFail, except -108 during a session
 * check, which restarts the Apple login.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtapplekit.social.GTAppleSocial;

public class AppleLoginAdapter extends LoginAdapter {

    /**
     * Starts the Apple login. Only onSuccess continues to the server, while failure and cancel
     * hide the HUD and report an Error through the listener field. super.create runs before any of
     * these callbacks.
     */
    @Override
    public void create(LoginListener listener) {
        super.create(listener);

        //Get apple kit module from social manager
        GTAppleSocial appleKit = (GTAppleSocial) GTSocialManager.shared.getModule("Apple");

        //Call login
        if(appleKit != null){
            appleKit.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> result) {
                    // The HUD is left up here; requestCreateUser hides it when the server answers
                    // or the request fails.
                    requestCreateUser(result);
                }

                @Override
                public void onFail(String message) {
                    GTSDK.shared.hideHud();
                    AppleLoginAdapter.this.listener.onFail(new Error(message));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();

                    // A cancel is also reported as a failure, with the localized cancel message
                    // formatted with "Apple" as its argument.
                    String cancelMessage = Utils.getString(R.string.gtm_login_cancel_message, "Apple");
                    AppleLoginAdapter.this.listener.onFail(new Error(cancelMessage));
                }
            });
        } else {
            // The listener is not called on this path, so the missing module surfaces only through
            // Utils.throwException.
            Utils.throwException(new Exception("Apple kit not found."));
        }
    }

    /**
     * Refreshes an existing session by posting userID, sessionID and a signature to
     * checkClientSession; on success handleUpdate changes the passed userInfo in place. The
     * listener parameter receives failures, while handleUpdate reports success through the
     * adapter's listener field.
     */
    @Override
    public void updateSession(final UserInfo userInfo, final LoginListener listener) {
        super.updateSession(userInfo, listener);

        String userID = userInfo.userId;
        String sessionID = userInfo.sessionId;

        String gameID = GTSDK.shared.gameInfo.gameID;
        String ver = AI.prt("1.2.3");
        String timestamp = Utils.getTimeStamp();

        //Auth sig
        String sig = AI.jdwp(new String[]{
                gameID,
                userID,
                sessionID,
                timestamp
        });

        //Prepare request parameters
        HashMap<String, String> params = new HashMap<>();
        // These parameters repeat the values signed above: gameID, userID, sessionID and timestamp
        // went into AI.jdwp in that order, and sig carries its result.
        params.put("userID", userID);
        params.put("sessionID", sessionID);
        params.put("gameID", gameID);
        params.put("ver", ver);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("lang", Utils.getCsLanguage());
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);

        //Request
        String url = Utils.getUserURL() + "/api/login/checkClientSession";
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                if(object.has("returnCode")){

                    // Going through double accepts both "1" and "1.0" (both give 1) and truncates
                    // "2.7" to 2; a non-numeric value throws NumberFormatException inside this
                    // callback.
                    int returnCode = (int) Double.parseDouble(object.optString("returnCode"));
                    if(returnCode == 1) { //Success
                        //Handle data
                        handleUpdate(object, userInfo);

                    } else if(returnCode == 2) {
                        //Show the server message, then apply the returned data
                        Utils.showAlert(object.optString("message"), R.string.gt_ok, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                // Runs only when the player taps OK, so success is reported after
                                // the dialog closes; the HUD was already hidden further down.
                                handleUpdate(object, userInfo);
                            }
                        });
                    } else if(returnCode == -108) {
                        // -108 drops the refresh and runs a full Apple login again with the
                        // listener given to updateSession; the hideHud call below still runs right
                        // after the new login starts.
                        create(listener);
                    }
                    else {
                        String message = "";
                        if(object.has("message")){
                            message = object.optString("message");
                        }

                        Error error = new Error(message);
                        listener.onFail(error);
                    }
                } else {
                    String message = "";
                    if(object.has("message")){
                        message = object.optString("message");
                    }

                    Error error = new Error(message);
                    listener.onFail(error);
                }

                // Runs after every branch above, including the alert and -108 paths, because none
                // of them returns early.
                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();

                listener.onFail(error);
            }
        });

    }

    /**
     * Copies userID, sessionID and map from data into userInfo when present, stamps
     * lastupdateSession with the current time in milliseconds, then saves and reports the user.
     * Without a data object nothing is saved and no listener is called.
     */
    private void handleUpdate(JSONObject object, UserInfo userInfo){
        if(object.has("data")){
            JSONObject data = object.optJSONObject("data");
            if(data.has("userID")){
                userInfo.userId = data.optString("userID");
            }

            if(data.has("sessionID")){
                userInfo.sessionId = data.optString("sessionID");
            }

            if(data.has("map")){
                // Boolean.parseBoolean yields true only for "true" in any letter case; "1", "yes"
                // or an empty string give false.
                userInfo.map = Boolean.parseBoolean(data.optString("map"));
            }

            userInfo.lastupdateSession = System.currentTimeMillis();

            //Check extinfo
            if(data.has("extInfo")){
                JSONObject extInfo = data.optJSONObject("extInfo");

                //Set extinfo model (singleton)
                ExtManager.shared.setInfo(extInfo);
            }

            //Save user info
            userInfo.save();

            listener.onSuccess(userInfo);
        }
    }

    /**
     * Turns the Apple result into a game account by posting the code and clientID to
     * createUser/apple. The result map must hold both keys; a missing key makes get return null,
     * and toString then throws NullPointerException.
     */
    private void requestCreateUser(HashMap<String, Object> result){
        String gameID = GTSDK.shared.gameInfo.gameID;
        final String oauthCode = result.get("code").toString();
        String clientID = result.get("clientID").toString();
        String ver = AI.prt("1.2.3");
        String timestamp = Utils.getTimeStamp();
        // The signature covers only gameID, oauthCode and timestamp, in that order; clientID and
        // the other parameters are not part of it.
        String sig = AI.jdwp(new String[]{gameID, oauthCode, timestamp});

        //Prepare params for request
        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", gameID);
        params.put("oauthCode", oauthCode);
        params.put("clientID", clientID);
        params.put("ver", ver);
        params.put("timestamp", timestamp);
        params.put("lang", Utils.getCsLanguage());
        // The login country goes out under the key country here, while updateSession sends it as
        // country_login.
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("sig", sig);

        //Request
        final String url = Utils.getUserURL() + "/api/login/createUser/apple";
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(final JSONObject object) {
                // A reply without returnCode only hides the HUD; no listener is called for it.
                if(object.has("returnCode")){
                    int returnCode = (int) Double.parseDouble(object.optString("returnCode"));
                    if(returnCode == 1){
                        handleCreate(object, oauthCode);
                    } else {

                        if(returnCode == 2) {
                            //Show the server message, then apply the returned data
                            Utils.showAlert(object.optString("message"), R.string.gt_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    handleCreate(object, oauthCode);
                                }
                            });
                        } else {
                            // Every other code, -108 included, fails here; there is no retry as in
                            // updateSession.
                            String message = "";
                            if(object.has("message")) message = object.optString("message");
                            listener.onFail(new Error(message));
                        }
                    }
                }

                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                listener.onFail(error);
            }
        });
    }

    /**
     * Builds a fresh UserInfo from data, keeping the Apple code as oauthen, then saves and reports
     * it; without data nothing happens.
     */
    private void handleCreate(JSONObject object, String oauthCode){
        if(object.has("data")){
            UserInfo userInfo = new UserInfo();


            JSONObject data = object.optJSONObject("data");

            if(data.has("userID")){
                userInfo.userId = data.optString("userID");
            }

            if(data.has("sessionID")){
                userInfo.sessionId = data.optString("sessionID");
            }
            userInfo.oauthen = oauthCode;
            userInfo.socialId = data.optString("socialID");
            // Type 7 is fixed for accounts created by this adapter; the CIAM adapter sets 9.
            userInfo.type = 7;
            userInfo.lastupdateSession = System.currentTimeMillis();

            //Check extinfo
            if(data.has("extInfo")){
                JSONObject extInfo = data.optJSONObject("extInfo");

                //Set extinfo model (singleton)
                ExtManager.shared.setInfo(extInfo);
            }

            userInfo.store = Utils.getStore();
            // socialID above and sdkCountry come from optString, which returns an empty string
            // when the key is absent, so neither is null after a missing key.
            userInfo.sdkCountry  = data.optString("sdkCountry");

            //Save user info
            userInfo.save();

            listener.onSuccess(userInfo);
        }
    }
}
