/*
 * Recovers a guest account from an email and password. It shows the HUD, posts a signed form to
 * recoverGuestEmail, and on return codes 1 and 2 saves the returned session as a UserInfo through
 * handleRecovery. In both of those cases onSuccess and GTSDK close run only after the user
 * dismisses the alert. Code 1 shows a fixed success text and code 2 shows the server's message.
 * Any other code shows the message and does not notify the listener.
 */
package vng.com.gtsdk.core.recovery.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class RecoveryGuestAdapter {
    public RecoveryGuestAdapter() {
    }

    public void recovery(String email, String password, final LoginListener loginListener) {
        GTSDK.shared.showHub();
        String md5 = Utils.md5(password);
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("password", md5);
        hashMap.put("email", email);
        hashMap.put("timestamp", timeStamp);
        // Unlike the mapping request, the signature covers gameID, email, the Utils.md5 result and
        // timestamp, with no user id.
        hashMap.put("sig", AI.jdwp(new String[]{gameID, email, md5, timeStamp}));
        hashMap.put("gameID", gameID);
        hashMap.put("lang", Utils.getCsLanguage());
        hashMap.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        hashMap.put("ver", AI.prt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/recoverGuestEmail", hashMap, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    int returnCode = jsonObject.getInt("returnCode");
                    if (returnCode == 1) {
                        // handleRecovery saves the user before the alert appears, so the stored
                        // session is already replaced even if the dialog is never dismissed.
                        final UserInfo newInfo = RecoveryGuestAdapter.this.handleRecovery(jsonObject);
                        Utils.showAlert(Utils.getString(R.string.gtsdk_recover_guest_successfully), R.string.close, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                loginListener.onSuccess(newInfo);
                                GTSDK.shared.close();
                            }
                        });
                    } else if (returnCode == 2) {
                        final UserInfo newInfo = RecoveryGuestAdapter.this.handleRecovery(jsonObject);
                        Utils.showAlert(jsonObject.getString("message"), R.string.close, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                loginListener.onSuccess(newInfo);
                                GTSDK.shared.close();
                            }
                        });
                    } else {
                        Utils.showAlert(jsonObject.getString("message"));
                    }
                    // Runs after the alert in all three branches. If an exception is thrown first,
                    // this line is skipped and fail hides the HUD instead.
                    GTSDK.shared.hideHud();
                } catch (Exception e) {
                    // Missing fields in data surface here as the IllegalStateException from
                    // handleRecovery. The listener's own fail is then called, so the user sees the
                    // generic response-error text.
                    Utils.throwException(e);
                    fail(new Error(Utils.getString(R.string.gtsdk_network_response_error)));
                }
            }

            @Override
            public void fail(final Error error) {
                // The dialog action is empty: on failure loginListener is never called, and the
                // alert only closes.
                Utils.showAlert(error.getMessage(), R.string.close, new GTDialog.GTDialogAction() {
                    @Override
                    public void handle() {
                    }
                });
                GTSDK.shared.hideHud();
            }
        });
    }

    /**
     * userID, accountName and sessionID are required, because getString throws when they are
     * absent. email and sdkCountry are optional and become empty strings when missing. Any failure
     * is reported and rethrown as IllegalStateException so the caller's catch takes the error
     * path.
     */
    private UserInfo handleRecovery(JSONObject jsonObject) {
        String sessionId;
        String accountName;
        String userId;
        UserInfo userInfo;
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            userId = data.getString("userID");
            accountName = data.getString("accountName");
            sessionId = data.getString("sessionID");
            userInfo = new UserInfo();
            userInfo.type = 5;
            userInfo.displayName = accountName;
            userInfo.userId = userId;
            userInfo.sessionId = sessionId;
            userInfo.lastupdateSession = System.currentTimeMillis();
            userInfo.email = data.optString("email");
            userInfo.map = true;
            userInfo.store = Utils.getStore();
            userInfo.sdkCountry = data.optString("sdkCountry");
            userInfo.save();
            return userInfo;
        } catch (Exception e) {
            Utils.throwException(e);
            throw new IllegalStateException(e);
        }
    }
}
