/*
 * Signs players in through Facebook and registers or resumes them with the user service. create
 * runs the Facebook module's login, then a Graph "me" request for id, name, email and
 * token_for_business, and passes those values to requestCreateUser. handleCreate turns that
 * request's reply into a saved type-1 UserInfo. updateSession later opens a game session for such
 * a user by sending its stored oauthen as oauthCode, and handleUpdate applies the reply. Replies
 * branch on returnCode: 1 proceeds, 2 proceeds after the player confirms an alert, and any other
 * code runs handleLogout before reporting the server message.
 */
package vng.com.gtsdk.login.adapter;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONException;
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
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class FacebookLoginAdapter extends LoginAdapter {
    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        /*
            Create Facebook user
         */
        GTFacebookSocial socialModule = (GTFacebookSocial) GTSocialManager.shared.getModule("Facebook");
        if (socialModule != null) {
            socialModule.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(final HashMap<String, Object> result) {
                    GraphRequest request = GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(final JSONObject jo, GraphResponse response) {
                                    // getString throws JSONException when id, name or
                                    // token_for_business is missing; that case and a null result
                                    // fail with the same message. email is optional and defaults
                                    // to an empty string.
                                    if (jo != null) {
                                        try {
                                            String userID = jo.getString("id");
                                            String userName = jo.getString("name");
                                            String tokenForBusiness = jo.getString("token_for_business");
                                            String email = jo.optString("email", "");
                                            // This token comes from the social login result and is
                                            // later stored as UserInfo.token, while
                                            // requestCreateUser reads the current AccessToken
                                            // separately for oauthen.
                                            String fbToken = ((AccessToken) result.get("token")).getToken();
                                            requestCreateUser(userID, email, userName, tokenForBusiness, fbToken);
                                        } catch (JSONException e) {
                                            FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                                        }
                                    } else {
                                        FacebookLoginAdapter.this.listener.onFail(new Error("Get facebook token for business fail"));
                                    }
                                }
                            });
                    // The fields must be set before executeAsync, because they decide which keys
                    // reach onCompleted.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "token_for_business,id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onFail(final String message) {
                    // Both failure and cancel hide the hud before reporting; the cancel message is
                    // built from gt_cancel_login with "Facebook" as its argument.
                    GTSDK.shared.hideHud();
                    FacebookLoginAdapter.this.listener.onFail(new Error(message));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    String mess = Utils.getString(R.string.gt_cancel_login, "Facebook");
                    FacebookLoginAdapter.this.listener.onFail(new Error(mess));
                }
            });
        } else {
            Utils.throwException(new Exception("Facebook kit not found."));
        }
    }

    @Override
    public void updateSession(final UserInfo userInfo, LoginListener listener) {
        super.updateSession(userInfo, listener);

        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String userId = userInfo.userId;
        // oauthen holds the access token that handleCreate stored, and it is sent as oauthCode.
        final String token = userInfo.oauthen;
        // appId is the fixed string "1"; it is sent as appID and placed in the AI.jdwp input after
        // the token.
        final String appId = "1";
        final String timestamp = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{gameId, userId, token, appId, timestamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", userId);
        params.put("oauthCode", token);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameId);
        params.put("appID", appId);
        params.put("lang", Utils.getCsLanguage());
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(Utils.getUserURL() + "/api/login/createGameSession/facebook", params, new RequestListener() {
            @Override
            public void success(final JSONObject jsonObject) {
                if (jsonObject.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(jsonObject.optString("returnCode"));
                    if (returnCode == 1) {
                        handleUpdate(jsonObject, userInfo);
                    } else if (returnCode == 2) {
                        Utils.showAlert(jsonObject.optString("message"), R.string.gt_lbl_continue, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleUpdate(jsonObject, userInfo);
                            }
                        });
                    } else {
                        String msgError = "";
                        if (jsonObject.has("message")) {
                            msgError = jsonObject.optString("message");
                        }
                        // Before failing, handleLogout logs out both the stored type-1 user and
                        // the Facebook module.
                        handleLogout();
                        final Error error = new Error(msgError);
                        FacebookLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                FacebookLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    /**
     * Unlike the email version, this checks only that a data key exists and stores no email. Keys
     * missing from data leave the user's fields as they were.
     */
    private void handleUpdate(final JSONObject jsonObject, UserInfo userInfo) {
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }
            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }
            if (data.has("map")) {
                userInfo.map = Boolean.parseBoolean(data.optString("map"));
            }
            userInfo.lastupdateSession = System.currentTimeMillis();
            if (data.has("extInfo")) {
                JSONObject extInfoDict = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extInfoDict);
            }
            userInfo.save();
            this.listener.onSuccess(userInfo);
        }
    }

        /*
            Request register user
         */

    private void requestCreateUser(final String userID, final String email, final String userName, final String tokenForBusiness, final String fbToken) {
        // Reads the current AccessToken again. It becomes oauthCode here and userInfo.oauthen in
        // handleCreate, while fbToken from the login result becomes userInfo.token.
        final String token = AccessToken.getCurrentAccessToken().getToken();
        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String deviceID = Utils.getDeviceID();
        final String timestamp = Utils.getTimeStamp();
        // The jdwp input is gameId, userID, token and timestamp, and the Facebook user id is sent
        // as socialID.
        String sig = AI.jdwp(new String[]{gameId, userID, token, timestamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceID", deviceID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameId);
        params.put("socialID", userID);
        params.put("oauthCode", token);
        params.put("lang", Utils.getCsLanguage());
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(Utils.getUserURL() + "/api/login/createUser/facebook", params, new RequestListener() {
            @Override
            public void success(final JSONObject jsonObject) {
                if (jsonObject.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(jsonObject.optString("returnCode"));
                    if (returnCode == 1) {
                        // handleCreate takes socialId, displayName, email and both tokens from
                        // these arguments rather than from the reply.
                        handleCreate(jsonObject, tokenForBusiness, token, userID, userName, email, fbToken);
                    } else if (returnCode == 2) {
                        Utils.showAlert(jsonObject.optString("message"), R.string.gt_lbl_continue, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleCreate(jsonObject, tokenForBusiness, token, userID, userName, email, fbToken);
                            }
                        });
                    } else {
                        String msgError = "";
                        if (jsonObject.has("message")) {
                            msgError = jsonObject.optString("message");
                        }
                        // As in updateSession, a rejected code logs out the stored user and the
                        // Facebook module before the listener is told.
                        handleLogout();

                        final Error error = new Error(msgError);
                        FacebookLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                FacebookLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    /**
     * Only userID, sessionID, extInfo and sdkCountry come from the reply. userID and sessionID are
     * left unset when absent, and sdkCountry becomes an empty string.
     */
    private void handleCreate(JSONObject jsonObject, String tokenForBusiness, String token, String userID, String userName, String email, String fbToken) {
        if (jsonObject.has("data")) {
            UserInfo userInfo = new UserInfo();
            JSONObject data = jsonObject.optJSONObject("data");
            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }
            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }
            userInfo.oauthen = token;
            userInfo.socialId = userID;
            userInfo.displayName = userName;
            if (data.has("extInfo")) {
                JSONObject extInfoDict = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extInfoDict);
            }
            // Type 1 marks the Facebook user, and handleLogout loads the stored user by that same
            // type.
            userInfo.type = 1;
            userInfo.lastupdateSession = System.currentTimeMillis();

            userInfo.tokenForBusiness = tokenForBusiness;
            // The email may be an empty string when the Graph reply had none.
            userInfo.email = email;

            userInfo.token = fbToken;
            userInfo.store = Utils.getStore();
            userInfo.sdkCountry = data.optString("sdkCountry");
            userInfo.save();

            this.listener.onSuccess(userInfo);
        }
    }

    /**
     * Each part is null-checked on its own, so a missing stored user still lets the Facebook
     * module log out, and the reverse.
     */
    private void handleLogout() {
        UserInfo user = UserInfo.loadUserWithType(1);
        // This uses the static getModule lookup by class, while create uses the shared instance's
        // lookup by name.
        SocialModule fbModule = GTSocialManager.getModule(GTFacebookSocial.class);
        if (user != null)
            user.logout();
        if (fbModule != null)
            fbModule.logout();
    }
}
