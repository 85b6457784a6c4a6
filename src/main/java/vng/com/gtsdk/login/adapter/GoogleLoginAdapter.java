/*
 * Signs a player in with Google and keeps the game session alive through the user service. create
 * asks the registered Google social module to log in, then requestCreateUser posts the module's
 * account data to createUser/google and handleCreate turns the reply into a new saved UserInfo of
 * type 3. updateSession checks whether the stored Google account has expired and, if so, gets a
 * fresh oauth code through a silent login before requestUpdateSession posts to
 * createGameSession/google. handleUpdate writes the returned session fields back into the given
 * UserInfo. Results reach the caller through the listener field inherited from LoginAdapter.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtgooglekit.social.GoogleHandleResultCallback;

public class GoogleLoginAdapter extends LoginAdapter {

    /**
     * The module is looked up from GTSocialManager under the key "Google". It stays null until
     * create or an expired-session refresh finds it.
     */
    private GTGoogleSocial googleSocial = null;

    @Override
    public void create(LoginListener listener) {
        // The callbacks below report through the inherited listener field, not through this
        // parameter.
        super.create(listener);

        googleSocial = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        if (googleSocial != null) {
            // The map passed to onSuccess is ignored. requestCreateUser reads the account from the
            // module's gInfo instead, so gInfo must be filled by the time login succeeds.
            googleSocial.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> value) {
                    requestCreateUser();
                }

                @Override
                public void onFail(final String message) {
                    // The HUD is hidden on failure and on cancel. The success path leaves it to
                    // the request flow that follows.
                    GTSDK.shared.hideHud();
                    GoogleLoginAdapter.this.listener.onFail(new Error(message));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    // Cancelling is reported to the listener as a failure, with the localized
                    // cancel string formatted with "Google" as its message.
                    String message = Utils.getString(R.string.gtsdk_social_fb_cascel, "Google");
                    GoogleLoginAdapter.this.listener.onFail(new Error(message));
                }
            });
        } else {
            // Without a registered Google module, no login starts and no listener callback fires.
            // The error goes to Utils.throwException instead.
            Utils.throwException(new Exception("Google module not found."));
        }
    }

    @Override
    public void updateSession(final UserInfo userInfo, final LoginListener listener) {
        super.updateSession(userInfo, listener);

        // Only an expired account needs a fresh oauth code. Otherwise the code already in userInfo
        // is sent as it is.
        if (GTGoogleSocial.isAccountEpried(Utils.getActivity())) {
            Log.d("GTSDK", "Google Account has been expried");
            googleSocial = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
            if (googleSocial != null) {
                // If the module lookup returns null, no request is sent and no listener callback
                // fires.
                googleSocial.googleSilentLogin(new GoogleHandleResultCallback() {
                    @Override
                    public void onSuccess(GTGoogleSocial.GoogleUserInfo info) {
                        // The refreshed code overwrites userInfo.oauthen, so both the request and
                        // the UserInfo saved later in handleUpdate carry it.
                        userInfo.oauthen = info.oauthCode;
                        requestUpdateSession(userInfo, listener);
                    }

                    @Override
                    public void onCancel() {
                        // Both cancel and failure log the player out, with false as the second
                        // argument, before the error is reported.
                        GTLoginManager.logout(Utils.getActivity(), false);
                        GoogleLoginAdapter.this.listener.onFail(new Error(Utils.getString(R.string.gtsdk_token_invalid)));
                    }

                    @Override
                    public void onFailed(String message) {
                        GTLoginManager.logout(Utils.getActivity(), false);
                        GoogleLoginAdapter.this.listener.onFail(new Error(message));
                    }
                });
            }
        } else {
            requestUpdateSession(userInfo, listener);
        }
    }

    /**
     * Posts the stored userId and oauth code to createGameSession/google. The response callbacks
     * use the inherited listener field rather than the listener parameter.
     */
    public void requestUpdateSession(UserInfo userInfo, LoginListener listener) {
        final String userId = userInfo.userId;
        final String oauthCode = userInfo.oauthen;
        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String stamp = Utils.getTimeStamp();
        // The signature input is gameId, userId, oauthCode, the app id "1" and the timestamp, in
        // that order. The same stamp and app id are also sent as their own fields below.
        final String sig = AI.jdwp(new String[]{gameId, userId, oauthCode, "1", stamp});

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userID", userId);
        data.put("oauthCode", oauthCode);
        data.put("timestamp", stamp);
        data.put("sig", sig);
        data.put("gameID", gameId);
        data.put("appID", "1");

        data.put("lang", Utils.getCsLanguage());
        data.put("country", GTSDK.shared.gameInfo.country.country_login);

        data.put("ver", AI.prt("1.2.3"));

        final RequestListener requestListener = new RequestListener() {
            @Override
            public void success(final JSONObject object) {
                // A reply without returnCode leads to no listener callback at all.
                if (object.has("returnCode")){
                    // returnCode is read as text and parsed as a double, so "1" and "1.0" both
                    // give 1, while 2.9 truncates to 2. Non-numeric text makes parseDouble throw
                    // NumberFormatException.
                    int returnCode = (int)Double.parseDouble(object.optString("returnCode"));
                    if (returnCode == 1){
                        handleUpdate(object, userInfo);
                    } else if (returnCode == 2){
                        Utils.showAlert(object.optString("message"), R.string.gtsdk_ok,  new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleUpdate(object, userInfo);
                            }
                        });
                    } else {
                        // Any other code fails with the server message, or with an empty message
                        // if none was sent.
                        String _msg = "";
                        if(object.has("message")){
                            _msg = object.optString("message");
                        }
                        Error error = new Error(_msg);
                        GoogleLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                GoogleLoginAdapter.this.listener.onFail(error);
            }
        };

         String url = Utils.getUserURL() + "/api/login/createGameSession/google";

        Request.post(url, data, requestListener);
    }

    /**
     * Only the fields present in the reply are copied, so absent keys leave the previous userId,
     * sessionId and map unchanged. A reply without data gives no callback.
     */
    private void handleUpdate(JSONObject object, UserInfo userInfo){
        if (object.has("data")){
            JSONObject responseData = object.optJSONObject("data");
            if (responseData.has("userID")){
                String createIdUser = responseData.optString("userID");
                userInfo.userId = createIdUser;
            }

            if (responseData.has("sessionID")){
                String sessionID = responseData.optString("sessionID");
                userInfo.sessionId = sessionID;
            }

            if (responseData.has("map")){
                String map = responseData.optString("map");
                // parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
                // become false.
                userInfo.map = Boolean.parseBoolean(map);
            }

            // The refresh time is stamped even when no field changed. The user is saved before the
            // listener hears of success.
            userInfo.lastupdateSession = System.currentTimeMillis();

            if (responseData.has("extInfo")) {
                JSONObject extData = responseData.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extData);
            }

            userInfo.save();
            listener.onSuccess(userInfo);
        }
    }


    /**
     * The account comes from the module's gInfo, not from the login callback value. The cast and
     * the dereference assume the Google module is still registered.
     */
    private void requestCreateUser() {
        final GTGoogleSocial.GoogleUserInfo info = ((GTGoogleSocial) GTSocialManager.shared.getModule("Google")).gInfo;
        final String userID = info.userID;
        final String oauthCode = info.oauthCode;
        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String stamp = Utils.getTimeStamp();
        // Four inputs are signed here, without the app id that requestUpdateSession includes.
        final String sig = AI.jdwp(new String[]{gameId, userID, oauthCode, stamp});

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("deviceID", Utils.getDeviceID());
        data.put("timestamp", stamp);
        data.put("sig", sig);
        data.put("gameID", gameId);
        // The Google account id goes out as socialID. The server's own userID comes back in the
        // reply.
        data.put("socialID", userID);
        data.put("oauthCode", oauthCode);

        data.put("lang", Utils.getCsLanguage());
        data.put("country", GTSDK.shared.gameInfo.country.country_login);

        data.put("ver", AI.prt("1.2.3"));

        final RequestListener requestListener = new RequestListener() {
            @Override
            public void success(final JSONObject object) {
                if (object.has("returnCode")){
                    int returnCode = (int)Double.parseDouble(object.optString("returnCode"));
                    if (returnCode == 1){
                        handleCreate(object, oauthCode, userID, info);
                    } else if (returnCode == 2){
                        Utils.showAlert(object.optString("message"), R.string.gtsdk_ok,  new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleCreate(object, oauthCode, userID, info);
                            }
                        });
                    } else {
                        String _msg = "";
                        if(object.has("message")){
                            _msg = object.optString("message");
                        }
                        Error error = new Error(_msg);
                        listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                listener.onFail(error);
            }
        };

        String url = Utils.getUserURL() + "/api/login/createUser/google";

        Request.post(url, data, requestListener);
    }

    /**
     * Builds a new UserInfo rather than updating an existing one. Server fields come from data,
     * while the oauth code, social id, display name and email come from the Google account.
     */
    private void handleCreate(JSONObject object, String oauthCode, String userID, GTGoogleSocial.GoogleUserInfo info) {
        if (object.has("data")){
            UserInfo user = new UserInfo();
            JSONObject data = object.optJSONObject("data");
            if (data.has("userID")){
                String createIdUser = data.optString("userID");
                user.userId = createIdUser;
            }

            if (data.has("sessionID")){
                String sessionID = data.optString("sessionID");
                user.sessionId = sessionID;
            }
            user.oauthen = oauthCode;
            user.socialId = userID;
            user.displayName = info.fullName;

            if (data.has("extInfo")) {
                JSONObject extData = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extData);
            }

            // Users created here get type 3. GuestLoginAdapter gives guest users type 5.
            user.type = 3;
            user.lastupdateSession = System.currentTimeMillis();
            user.email = info.email;
            user.store = Utils.getStore();
            // optString returns an empty string when sdkCountry is absent, so this field is always
            // assigned.
            user.sdkCountry = data.optString("sdkCountry");
            user.save();

            listener.onSuccess(user);
        }
    }

}
