/*
 * Posts a reset request to the user server's forgetPassword endpoint, which lacks the /email
 * suffix of the email variant, and shows the progress hub meanwhile. Parameters and the native
 * signature are built the same way: game ID, email and one shared timestamp, with the language,
 * the login country and a processed version string added. A returnCode of 1 shows the success
 * alert, which closes the screen. Other codes show the server's message.
 */
package vng.com.gtsdk.core.forgot.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class GuestForgotPasswordAdapter extends ForgotPasswordAdapter {

    @Override
    public void submit(final String email) {
        GTSDK.shared.showHub();

        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        String sig = AI.jdwp(new String[]{
                gameID,
                email,
                timestamp,
        });

        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("timestamp", timestamp);
        map.put("sig", sig);
        map.put("gameID", gameID);
        map.put("lang", Utils.getCsLanguage());
        map.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        map.put("ver", AI.prt(Defines.REQUEST_PARAM_VER));

        Request.post(Utils.getUserURL() + "/api/login/forgetPassword", map, new RequestListener() {
            @Override
            public void success(JSONObject msg) {
                try {
                    if (msg.getInt("returnCode") == 1) {
                        Utils.showAlert(Utils.getString(R.string.forgot_password_success_content, email), R.string.forgot_password_success_title, new GTDialog.GTDialogAction() {
                            @Override
                            public void handle() {
                                GTSDK.shared.dismissController();
                            }
                        });
                    } else {
                        Utils.showAlert(msg.getString("message"));
                    }
                    GTSDK.shared.hideHud();
                } catch (Exception e) {
                    // After the exception is reported, the catch calls fail with a generic network
                    // error message. fail shows an alert and hides the hub, so a malformed
                    // response still ends with the UI released.
                    Utils.throwException(e);
                    fail(new Error(Utils.getString(R.string.gtsdk_network_response_error)));
                }
            }

            @Override
            public void fail(Error err) {
                Utils.showAlert(err.getMessage());
                GTSDK.shared.hideHud();
            }
        });
    }
}
