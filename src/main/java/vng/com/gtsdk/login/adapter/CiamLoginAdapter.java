/*
 * Logs a player in through the VNG ID OAuth flow in CiamModule and exchanges the resulting access
 * token for a game account. create calls login, which on receiving a token sends a GET to
 * createUser/vnggamesid and lets handleCreate build, save and report a UserInfo that keeps the
 * token. Here, unlike in the Apple adapter, lastupdateSession holds the access-token expiry.
 * updateSession therefore refreshes through createGameSession only while that time has not passed;
 * otherwise it logs the user out and runs login again. In server replies, returnCode 1 applies the
 * data, 2 applies it after the player closes an alert, and anything else fails.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class CiamLoginAdapter extends LoginAdapter {
    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        login();
    }

    /**
     * Runs the OAuth login and, once a token arrives, asks the server to create or find the
     * account; every outcome goes to the adapter's listener field.
     */
    private void login() {

        // The singleton is built from rootActivity only on its first use, while the login itself
        // runs on the activity from Utils.getActivity. The flow completes only when that
        // activity's results reach CiamModule.onActivityResult.
        CiamModule.getInstance(rootActivity).login(Utils.getActivity(), new CiamModule.CIAMModuleListener() {
            @Override
            public void onSuccess(final TokenResponse tokenResponse) {

                final String token = tokenResponse.accessToken;
                // accessTokenExpirationTime is a boxed Long in epoch milliseconds and may be null;
                // handleCreate stores it as the session's expiry.
                final Long tokenExpiration = tokenResponse.accessTokenExpirationTime;
                Utils.printLog("CiamLoginAdapter: token expired: " + tokenExpiration);

                String serverURL = Utils.getUserURL() + "/api/login/createUser/vnggamesid";
                // The timestamp is in seconds, not milliseconds: 1234567890123 ms becomes
                // "1234567890".
                final String timestamp = System.currentTimeMillis() / 1000 + "";
                // The signature covers gameID, token and timestamp in that order, the same values
                // sent below as gameID, oauthCode and timestamp.
                final String sig = nH.lookupArray(new String[]{GTSDK.shared.gameInfo.gameID, token, timestamp});
                final String deviceID = Utils.getDeviceID();

                final HashMap<String, String> postData = new HashMap<>();
                postData.put("deviceID", deviceID);
                postData.put("oauthCode", token);
                postData.put("timestamp", timestamp);
                postData.put("sig", sig);
                postData.put("gameID", GTSDK.shared.gameInfo.gameID);
                postData.put("lang", Utils.getCsLanguage());
                postData.put("country", GTSDK.shared.gameInfo.country.country_login);
                // ver is the literal "v1" here, not the AI.prt value the Apple adapter sends.
                postData.put("ver", "v1");

                Utils.printLog("URL: " + serverURL);

                // Sent with Request.get, whereas the Apple adapter posts; neither callback here
                // touches the HUD.
                Request.get(serverURL, postData, new RequestListener() {
                    @Override
                    public void success(final JSONObject object) {
                        if (object.has("returnCode")) {
                            int returnCode = (int) Double.parseDouble(object.optString("returnCode"));
                            if (returnCode == 1) {
                                // tokenExpiration is boxed and null when the token response
                                // gives no expiry.
                                handleCreate(object, token, tokenExpiration);
                            } else if (returnCode == 2) {
                                Utils.showAlert(object.optString("message"), R.string.gt_ok, new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        handleCreate(object, token, tokenExpiration);
                                    }
                                });
                            } else {
                                Utils.printLog("Return code: " + returnCode);
                                // optString returns an empty string when message is absent, so
                                // this gives the same result as the has-check in the branch below.
                                String message = object.optString("message");
                                listener.onFail(new Error(message));
                            }
                        } else {
                            String message = "";
                            if(object.has("message")){
                                message = object.optString("message");
                            }
                            Error error = new Error(message);
                            listener.onFail(error);
                        }
                    }

                    @Override
                    public void fail(final Error error) {
                        Utils.printLog("CiamData is null");
                        listener.onFail(error);
                    }
                });
            }

            // CiamModule reports here for an unsupported setup, a failed configuration fetch, a
            // cancelled browser step or a failed token exchange.
            @Override
            public void onFailed(String message) {
                listener.onFail(new Error(message));
            }
        });
    }

    /**
     * Builds and saves a new UserInfo when data is a JSON object; missing or non-object data fails
     * with the reply's message instead.
     */
    private void handleCreate(JSONObject object, String token, Long tokenExpiration) {
        JSONObject data = object.optJSONObject("data");
        if(data != null){
            Utils.printLog("data: " + data.toString());

            UserInfo userInfo = new UserInfo();
            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }

            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }

            if(data.has("map")){
                userInfo.map = Boolean.parseBoolean(data.optString("map"));
            }

            // The server's accountName becomes the display name; the Apple adapter sets none.
            if (data.has("accountName")) {
                userInfo.displayName = data.optString("accountName");
            }

            //Check extinfo
            if(data.has("extInfo")){
                JSONObject extInfo = data.optJSONObject("extInfo");

                //Set extinfo model (singleton)
                ExtManager.shared.setInfo(extInfo);
            }

            // Type 9 is fixed for accounts created through this adapter; the Apple adapter uses 7.
            userInfo.type = 9;
            // Stores the token expiration time, checked in updateSession; a token without one
            // counts as expiring now, so the next session starts with a new login.
            userInfo.lastupdateSession = tokenExpiration != null ? tokenExpiration.longValue() : System.currentTimeMillis();
            userInfo.store = Utils.getStore();
            userInfo.socialId = data.optString("socialID");
            // The access token is stored so updateSession can reuse it as oauthCode and in its
            // signature without a new login.
            userInfo.token = token;
            userInfo.sdkCountry  = data.optString("sdkCountry");

            userInfo.save();
            listener.onSuccess(userInfo);
        }
        else{
            Utils.printLog("CiamData is null");
            String message = object.optString("message");
            listener.onFail(new Error(message));
        }
    }

    /**
     * Chooses between a server refresh and a fresh login from the stored token expiry. For
     * example, with an expiry of 5000 ms, a current time of 4000 or exactly 5000 refreshes through
     * createGameSession, while 6000 logs out and calls login.
     */
    @Override
    public void updateSession(final UserInfo userInfo, LoginListener listener) {
        super.updateSession(userInfo, listener);

        // handleCreate wrote this as the token expiry, or as the creation time when the token had
        // none, so such a session fails the check below on any later call.
        long tokenExpiration = (long) userInfo.lastupdateSession;
        long currentTime = System.currentTimeMillis();
        Utils.printLog("CiamLoginAdapter updateSession token expired: " + tokenExpiration);
        Utils.printLog("CiamLoginAdapter updateSession current time: " + currentTime);

        if(tokenExpiration >= currentTime){
            String serverURL = Utils.getUserURL() + "/api/login/createGameSession/vnggamesid";
            final String timestamp = System.currentTimeMillis() / 1000 + "";
            // This signature also covers userId: gameID, userId, token and timestamp, in that
            // order.
            String sig = nH.lookupArray(new String[]{GTSDK.shared.gameInfo.gameID, userInfo.userId, userInfo.token, timestamp});
            String deviceID = Utils.getDeviceID();

            HashMap<String, String> postData = new HashMap<>();
            postData.put("deviceID", deviceID);
            postData.put("oauthCode", userInfo.token);
            postData.put("timestamp", timestamp);
            postData.put("sig", sig);
            postData.put("gameID", GTSDK.shared.gameInfo.gameID);
            postData.put("userID", userInfo.userId);
            postData.put("lang", Utils.getCsLanguage());
            postData.put("country", GTSDK.shared.gameInfo.country.country_login);
            postData.put("ver", "v1");

            Utils.printLog("URL: " + serverURL);

            Request.get(serverURL, postData, new RequestListener() {
                @Override
                public void success(final JSONObject object) {
                    if (object.has("returnCode")) {
                        int returnCode = (int) Double.parseDouble(object.optString("returnCode"));
                        if (returnCode == 1) {
                            handleUpdate(object, userInfo);
                        } else if (returnCode == 2) {
                            Utils.showAlert(object.optString("message"), R.string.gt_ok, new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    handleUpdate(object, userInfo);
                                }
                            });
                        } else {
                            Utils.printLog("Return code: " + returnCode);
                            String message = "";
                            if(object.has("message")){
                                message = object.optString("message");
                            }

                            Error error = new Error(message);
                            // Failures here go to the adapter's listener field rather than the
                            // listener parameter; handleUpdate reports success the same way.
                            CiamLoginAdapter.this.listener.onFail(error);
                        }
                    } else {
                        String message = "";
                        if(object.has("message")){
                            message = object.optString("message");
                        }

                        Error error = new Error(message);
                        CiamLoginAdapter.this.listener.onFail(error);
                    }
                }

                @Override
                public void fail(final Error error) {
                    CiamLoginAdapter.this.listener.onFail(error);
                }
            });
        }
        else{
            // An expired token clears the local user before login restarts the OAuth flow, whose
            // result reaches the listener field.
            userInfo.logout();
            login();
        }
    }

    /**
     * Writes userID, sessionID, map and extInfo from data into the existing userInfo and saves it.
     * lastupdateSession and token are left unchanged, so the next updateSession still checks the
     * original token's expiry.
     */
    private void handleUpdate(JSONObject object, UserInfo userInfo){
        if(object.optJSONObject("data") != null){
            JSONObject data = object.optJSONObject("data");

            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }

            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }

            if(data.has("map")){
                userInfo.map = Boolean.parseBoolean(data.optString("map"));
            }

            //Check extinfo
            if(data.has("extInfo")){
                JSONObject extInfo = data.optJSONObject("extInfo");

                //Set extinfo model (singleton)
                ExtManager.shared.setInfo(extInfo);
            }

            userInfo.save();
            listener.onSuccess(userInfo);
        }
        else{
            // Missing or non-object data fails with the reply's message, as in handleCreate.
            Utils.printLog("CiamData is null");
            String message = object.optString("message");
            listener.onFail(new Error(message));
        }
    }
}
