/*
 * Signs players in with an email and password against the user service and turns each reply into a
 * stored UserInfo. create shows an EmailLoginViewController that gets this adapter as its
 * listener. login posts to the auth endpoint and builds a new type-8 user. register posts to the
 * createUser endpoint and then hands its unsaved user to updateSession, which opens a game session
 * and saves the user through handleUpdate. Replies branch on returnCode: 1 proceeds, 2 proceeds
 * only after the player confirms an alert, and any other code reports or shows the server message.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtloginkit.ViewController.EmailLoginViewController;

/**
 * Callbacks report through the inherited listener field; create and updateSession call their super
 * versions before any request is sent.
 */
public class EmailLoginAdapter extends LoginAdapter implements EmailLoginViewController.EmailLoginViewControllerListener {
    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        // The hud is hidden right after presenting the controller because create itself starts no
        // request.
        EmailLoginViewController emailLoginViewController = new EmailLoginViewController(this);
        GTSDK.shared.presentController(emailLoginViewController);
        GTSDK.shared.hideHud();
    }

    @Override
    public void updateSession(final UserInfo userInfo, LoginListener listener) {
        super.updateSession(userInfo, listener);
        GTSDK.shared.showHub();
        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String userId = userInfo.userId;
        final String email = userInfo.email;
        // Only gameId, userId, email, token and timestamp feed AI.jdwp, in that order; deviceID,
        // lang, country and ver are sent without entering it.
        String token = userInfo.token;
        final String deviceId = Utils.getDeviceID();
        String timestamp = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{gameId, userId, email, token, timestamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("gameID", gameId);
        params.put("userID", userId);
        params.put("token", token);
        params.put("deviceID", deviceId);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("lang", Utils.getCsLanguage());
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("ver", AI.prt("1.2.3"));

        // handleRegister calls this method with a user it built but did not save; a successful
        // reply fills in the session and saves the user through handleUpdate.
        Request.post(Utils.getUserURL() + "/api/login/createGameSession/email", params, new RequestListener() {
            @Override
            public void success(final JSONObject jsonObject) {
                if (jsonObject.has("returnCode")) {
                    // returnCode is read as text and parsed as a double before the int cast, so 1,
                    // "1" and 1.0 all give 1. A value parseDouble cannot read throws
                    // NumberFormatException, and a reply with no returnCode key skips the whole
                    // branch.
                    int returnCode = (int) Double.parseDouble(jsonObject.optString("returnCode"));
                    if (returnCode == 1) {
                        handleUpdate(email, jsonObject, userInfo);
                    } else if (returnCode == 2) {
                        // With code 2 the server message is shown with a continue button, and the
                        // session is applied only when the player presses it.
                        Utils.showAlert(jsonObject.optString("message"), R.string.gt_lbl_continue, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleUpdate(email, jsonObject, userInfo);
                            }
                        });
                    } else {
                        // Any other code fails with the server message, or with an empty message
                        // when the reply has none.
                        String msgError = "";
                        if (jsonObject.has("message")) {
                            msgError = jsonObject.optString("message");
                        }
                        final Error error = new Error(msgError);
                        EmailLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                EmailLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    /**
     * Serves both success codes of updateSession. The email is stored under the "Email" key before
     * the data check, so it is kept even when the reply has no data object.
     */
    private void handleUpdate(final String email, final JSONObject jsonObject, UserInfo userInfo) {
        Utils.saveString(email, "Email");
        if (jsonObject.optJSONObject("data") != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            // Only keys present in data overwrite the user, so fields the reply omits keep the
            // values the caller supplied.
            if (data.has("userID")) {
                userInfo.userId = data.optString("userID");
            }
            if (data.has("sessionID")) {
                userInfo.sessionId = data.optString("sessionID");
            }
            if (data.has("map")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
                // give false.
                userInfo.map = Boolean.parseBoolean(data.optString("map"));
            }
            userInfo.lastupdateSession = System.currentTimeMillis();
            if (data.has("extInfo")) {
                JSONObject extInfoDict = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extInfoDict);
            }
            // Saving comes before onSuccess, so the stored user is current when the listener runs.
            userInfo.save();
            this.listener.onSuccess(userInfo);
        }
    }

    @Override
    public void login(final String email, String password) {
        GTSDK.shared.showHub();
        // Only the MD5 digest goes into the request; the same digest is both the password
        // parameter and an AI.jdwp input.
        final String passwordMd5 = Utils.md5(password);
        final String gameId = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{gameId, email, passwordMd5, timestamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", gameId);
        params.put("email", email);
        params.put("password", passwordMd5);
        params.put("timestamp", timestamp);
        params.put("lang", Utils.getCsLanguage());
        // This endpoint takes the country under the key country_login, while the session and
        // createUser requests use country.
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("deviceID", Utils.getDeviceID());
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/auth/email", params, new RequestListener() {
            @Override
            public void success(final JSONObject jsonObject) {
                if (jsonObject.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(jsonObject.optString("returnCode"));
                    if (returnCode == 1) {
                        handleCreate(jsonObject, email);
                    } else if (returnCode == 2) {
                        Utils.showAlert(jsonObject.optString("message"), R.string.gt_lbl_continue, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleCreate(jsonObject, email);
                            }
                        });
                    } else if (jsonObject.has("message")) {
                        Utils.showAlert(jsonObject.optString("message"));
                    }
                }
                // Runs after every branch, so with code 2 the hud is already hidden while the
                // continue alert waits.
                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {
                Utils.showAlert(error.getMessage());
                GTSDK.shared.hideHud();
            }
        });
    }

    /**
     * Builds a fresh user from the auth reply. optString turns any missing key into an empty
     * string, and nothing, not even the email, is stored when data is absent.
     */
    private void handleCreate(JSONObject jsonObject, String email) {
        if (jsonObject.optJSONObject("data") != null) {
            Utils.saveString(email, "Email");
            UserInfo userInfo = new UserInfo();
            JSONObject data = jsonObject.optJSONObject("data");
            userInfo.userId = data.optString("userID");
            userInfo.sessionId = data.optString("sessionID");
            userInfo.token = data.optString("token");
            // The single returned token fills both token and oauthen.
            userInfo.oauthen = data.optString("token");
            userInfo.displayName = data.optString("accountName");
            userInfo.socialId = data.optString("socialID");
            userInfo.email = email;
            JSONObject extInfoDict = data.optJSONObject("extInfo");
            ExtManager.shared.setInfo(extInfoDict);
            // Both email paths assign type 8, while the Facebook adapter assigns 1.
            userInfo.type = 8;
            userInfo.lastupdateSession = System.currentTimeMillis();
            userInfo.store = Utils.getStore();
            userInfo.sdkCountry = data.optString("sdkCountry");

            userInfo.save();
            listener.onSuccess(userInfo);
        }
    }
    @Override
    public void register(final String email, String password) {
        GTSDK.shared.showHub();
        // The digest is sent twice, as password and retypePassword, and appears twice in the
        // AI.jdwp input in the same order.
        final String passwordMd5 = Utils.md5(password);
        final String gameId = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        String deviceId = Utils.getDeviceID();
        // Unlike login, deviceId is part of the jdwp input here, second after gameId.
        String sig = AI.jdwp(new String[]{gameId, deviceId, email, passwordMd5, passwordMd5, timestamp});
        HashMap<String, String> params = new HashMap<>();
        params.put("gameID", gameId);
        params.put("email", email);
        params.put("password", passwordMd5);
        params.put("retypePassword", passwordMd5);
        params.put("timestamp", timestamp);
        params.put("lang", Utils.getCsLanguage());
        params.put("country", GTSDK.shared.gameInfo.country.country_login);
        params.put("deviceID", deviceId);
        params.put("sig", sig);
        params.put("ver", AI.prt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/createUser/email", params, new RequestListener() {
            @Override
            public void success(final JSONObject jsonObject) {
                // Hidden first: a registration goes on with the session update, which shows its own.
                GTSDK.shared.hideHud();
                if (jsonObject.has("returnCode")) {
                    int returnCode = (int) Double.parseDouble(jsonObject.optString("returnCode"));
                    if (returnCode == 1) {
                        handleRegister(jsonObject, email);
                    } else if (returnCode == 2) {
                        Utils.showAlert(jsonObject.optString("message"), R.string.gt_lbl_continue, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleRegister(jsonObject, email);
                            }
                        });
                    } else if (jsonObject.has("message")) {
                        Utils.showAlert(jsonObject.optString("message"));
                    }
                }
            }

            @Override
            public void fail(Error error) {
                Utils.showAlert(error.getMessage());
                // A transport failure only shows an alert and hides the hud; the listener is not
                // called.
                GTSDK.shared.hideHud();
            }
        });

    }

    /**
     * Unlike handleCreate, this method neither saves the user nor calls the listener. It forwards
     * the new type-8 user to updateSession, whose handleUpdate stores the email, sets
     * lastupdateSession and saves the user once the game session exists.
     */
    private void handleRegister(JSONObject jsonObject, String email) {
        if (jsonObject.optJSONObject("data") != null) {
            UserInfo userInfo = new UserInfo();
            JSONObject data = jsonObject.optJSONObject("data");
            userInfo.userId = data.optString("userID");
            userInfo.sessionId = data.optString("sessionID");
            userInfo.token = data.optString("token");
            userInfo.oauthen = data.optString("token");
            userInfo.displayName = data.optString("accountName");
            userInfo.socialId = data.optString("socialID");
            userInfo.email = email;
            JSONObject extInfoDict = data.optJSONObject("extInfo");
            ExtManager.shared.setInfo(extInfoDict);
            userInfo.type = 8;
            userInfo.store = Utils.getStore();
            // Passing the inherited listener keeps the same callback through the session request.
            updateSession(userInfo, listener);
        }
    }
}
