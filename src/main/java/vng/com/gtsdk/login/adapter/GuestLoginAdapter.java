/*
 * Creates and refreshes a device-bound guest account with the user service. create signs the game
 * id, device id and timestamp, posts them to createUser/guest, and handleCreate builds a new
 * UserInfo of type 5 from the reply and saves it. updateSession posts the stored userId together
 * with the device id to createGameSession/guest. handleUpdate writes the returned session fields
 * back into that same UserInfo before saving it. Both flows treat returnCode 1 as success, 2 as
 * success after the player dismisses a message, and any other code as a failure reported through
 * the inherited listener field.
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

public class GuestLoginAdapter extends LoginAdapter {

    @Override
    public void create(LoginListener listener) {
        super.create(listener);

        String gameId = GTSDK.shared.gameInfo.gameID;
        String deviceID = Utils.getDeviceID();
        String stamp = Utils.getTimeStamp();

        // The signature covers the game id, device id and timestamp, in that order. The same
        // values are also sent as their own fields below.
        String sig = AI.jdwp(new String[]{gameId, deviceID, stamp});

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("deviceID", deviceID);
        data.put("timestamp", stamp);
        data.put("sig", sig);
        data.put("gameID", gameId);

        data.put("lang", Utils.getCsLanguage());
        data.put("country", GTSDK.shared.gameInfo.country.country_login);

        data.put("ver", AI.prt("1.2.3"));

        final RequestListener requestListener = new RequestListener() {
            @Override
            public void success(final JSONObject object) {
                // Unlike in updateSession, a reply lacking returnCode here reaches no listener
                // callback.
                if (object.has("returnCode")){
                    // The code is parsed through a double, so "1" and "1.0" both select the
                    // success branch, while "2.5" truncates to 2.
                    int returnCode = (int)Double.parseDouble(object.optString("returnCode"));
                    if (returnCode == 1){
                        handleCreate(object);
                    } else if (returnCode == 2){
                        // The player must confirm the alert with OK before the account is built
                        // and saved locally.
                        Utils.showAlert(object.optString("message"), R.string.gtsdk_ok,  new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleCreate(object);
                            }
                        });
                    } else {
                        // Any other code fails with the server's message, or with an empty message
                        // when none is present.
                        String _msg = "";
                        if(object.has("message")){
                            _msg = object.optString("message");
                        }
                        Error error = new Error(_msg);
                        GuestLoginAdapter.this.listener.onFail(error);
                    }
                }
            }

            @Override
            public void fail(Error error) {
                GuestLoginAdapter.this.listener.onFail(error);
            }
        };

        String url = Utils.getUserURL() + "/api/login/createUser/guest";

        Request.post(url, data, requestListener);
    }

    /**
     * If the reply has no data object, nothing is saved and no callback fires.
     */
    private void handleCreate(JSONObject object){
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

            if (data.has("map")){
                String map = data.optString("map");
                // Only "true", in any letter case, sets map. Every other string, including "1",
                // gives false.
                user.map = Boolean.parseBoolean(map);
            }

            // The server-chosen accountName becomes the display name. Without it, displayName is
            // left unset here.
            if (data.has("accountName")) {
                user.displayName = data.optString("accountName");
            }

            if (data.has("extInfo")) {
                JSONObject extData = data.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extData);
            }

            // Guest users get type 5. Users created by GoogleLoginAdapter get 3.
            user.type = 5;

            user.lastupdateSession = System.currentTimeMillis();

            user.store = Utils.getStore();
            // optString yields an empty string when sdkCountry is missing.
            user.sdkCountry = data.optString("sdkCountry");

            // The account is saved before onSuccess, so the listener receives a user that is
            // already stored.
            user.save();
            listener.onSuccess(user);
        }
    }

    @Override
    public void updateSession(UserInfo userInfo, LoginListener listener) {
        super.updateSession(userInfo, listener);

        final String gameId = GTSDK.shared.gameInfo.gameID;
        final String userId = userInfo.userId;
        final String stamp = Utils.getTimeStamp();
        final String appId = "1";
        // The signature covers gameId, userId, app id "1" and the timestamp. The device id is sent
        // but is not part of it.
        final String sig = AI.jdwp(new String[]{gameId, userId, appId, stamp});

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("deviceID", Utils.getDeviceID());
        data.put("timestamp", stamp);
        data.put("sig", sig);
        data.put("gameID", gameId);
        data.put("userID", userId);
        data.put("appID", appId);

        data.put("lang", Utils.getCsLanguage());
        data.put("country", GTSDK.shared.gameInfo.country.country_login);
        data.put("ver", AI.prt("1.2.3"));

        final RequestListener requestListener = new RequestListener() {
            @Override
            public void success(final JSONObject object) {
                if (object.has("returnCode")){
                    int returnCode = (int)Double.parseDouble(object.optString("returnCode"));
                    if (returnCode == 1){
                        // The caller's UserInfo object is updated, not replaced.
                        handleUpdate(object, userInfo);
                    } else if (returnCode == 2){
                        Utils.showAlert(object.optString("message"), R.string.gtsdk_ok,  new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                handleUpdate(object, userInfo);
                            }
                        });
                    } else {
                        String _msg = "";
                        if(object.has("message")){
                            _msg = object.optString("message");
                        }
                        Error error = new Error(_msg);
                        GuestLoginAdapter.this.listener.onFail(error);
                    }
                } else {
                    String _msg = "";
                    if(object.has("message")){
                        _msg = object.optString("message");
                    }
                    Error error = new Error(_msg);
                    GuestLoginAdapter.this.listener.onFail(error);
                }
            }

            @Override
            public void fail(Error error) {
                GuestLoginAdapter.this.listener.onFail(error);
            }
        };

        String url = Utils.getUserURL() + "/api/login/createGameSession/guest";

        Request.post(url, data, requestListener);
    }

    /**
     * Updates the passed UserInfo in place, so keys missing from data keep their old values. A
     * reply without data gives no callback.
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
                userInfo.map = Boolean.parseBoolean(map);
            }

            // The session time is refreshed on every successful reply with data, before the save.
            userInfo.lastupdateSession = System.currentTimeMillis();

            if (responseData.has("extInfo")) {
                JSONObject extData = responseData.optJSONObject("extInfo");
                ExtManager.shared.setInfo(extData);
            }

            userInfo.save();

            listener.onSuccess(userInfo);
        }
    }

}
