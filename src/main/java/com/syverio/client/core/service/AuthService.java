package com.syverio.client.core.service;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the authInfo handed to the game after a channel login: Base64 of a JSON object with the
 * login's fields (XGTraceUtils.getUidByAuthInfo reads "uid" back).
 */
public class AuthService {

    public static String authInfo(String loginChannelId, String planId, String token, String uid,
                                  String accountName, String ext) {
        JSONObject json = new JSONObject();
        try {
            // A null value makes put drop the key, e.g. a null uid leaves "uid" out.
            json.put("channelId", loginChannelId);
            json.put("planId", planId);
            json.put("token", token);
            json.put("uid", uid);
            json.put("accountName", accountName);
            json.put("ext", ext);
        } catch (JSONException e) {
            // put only throws for non-finite numbers; every value here is a String
        }
        // getBytes uses the platform charset, which is UTF-8 on Android. NO_WRAP keeps the Base64
        // on one line.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }
}
