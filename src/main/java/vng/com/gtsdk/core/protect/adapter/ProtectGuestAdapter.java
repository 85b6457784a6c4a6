/*
 * Links the current user's guest account to an email and password by posting a signed form to the
 * mapGuestEmail endpoint. The caller's listener receives the raw response.
 */
package vng.com.gtsdk.core.protect.adapter;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class ProtectGuestAdapter {
    public ProtectGuestAdapter() {
    }

    public void mappingGuest(String email, String password, RequestListener requestListener) {
        String userId = UserInfo.currentUser().userId;
        HashMap<String, String> hashMap = new HashMap<>();
        String md5 = Utils.md5(password);
        String timeStamp = Utils.getTimeStamp();
        String gameID = GTSDK.shared.gameInfo.gameID;
        // AI.jdwp builds the sig from gameID, userId, email, the Utils.md5 result and timestamp,
        // in that order. The same values also go into the form, so changing any of them here
        // changes the signature.
        String signature = AI.jdwp(new String[]{gameID, userId, email, md5, timeStamp});
        hashMap.put("password", md5);
        hashMap.put("email", email);
        hashMap.put("userID", userId);
        hashMap.put("timestamp", timeStamp);
        hashMap.put("sig", signature);
        hashMap.put("gameID", gameID);
        hashMap.put("lang", Utils.getCsLanguage());
        hashMap.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        hashMap.put("ver", AI.prt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/mapGuestEmail", hashMap, requestListener);
    }
}
