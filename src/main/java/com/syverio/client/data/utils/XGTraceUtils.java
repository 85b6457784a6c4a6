/*
 * Stateless static helpers for trace reporting. One maps the device SDK level to a release label,
 * one pulls the uid out of a Base64-encoded JSON auth string, and one flattens a JSONObject into a
 * URL-encoded form body. The methods do not call each other and share no state, so they can be
 * used in any order.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class XGTraceUtils {

    public static String getAndoridId(Context ctx){
        return "";
    }
    /**
     * Only SDK levels 21 to 31 map to a release name, and 25 maps to "7.1.1". Any other level
     * falls to the default and comes back as its plain number, so level 33 returns "33" and level
     * 19 returns "19".
     */
    public static String getAndroidOSVersion() {
        String androidVersion = "";
        int sdkInt = 0;
        sdkInt = Build.VERSION.SDK_INT;
        switch (sdkInt) {
            case 21:
                androidVersion = "5.0";
                break;
            case 22:
                androidVersion = "5.1";
                break;
            case 23:
                androidVersion = "6.0";
                break;
            case 24:
                androidVersion = "7.0";
                break;
            case 25:
                androidVersion = "7.1.1";
                break;
            case 26:
                androidVersion = "8.0";
                break;
            case 27:
                androidVersion = "8.1";
                break;
            case 28:
                androidVersion = "9.0";
                break;
            case 29:
                androidVersion = "10.0";
                break;
            case 30:
                androidVersion = "11.0";
                break;
            case 31:
                androidVersion = "12.0";
                break;
            default:
                androidVersion = "" + sdkInt;
                break;
        }
        return androidVersion;
    }

    public static String getUidByAuthInfo(String authInfo) {
        // decodeBytes stays null when decoding throws, including a NullPointerException from a
        // null authInfo, so the method returns "" instead of letting the error propagate.
        byte[] decodeBytes = null;
        try {
            // Spaces are turned back into '+' first, since a Base64 string passed through URL form
            // decoding has its '+' characters turned into spaces, and the decoder skips spaces
            // without failing.
            byte[] authBytes = authInfo.replace(' ', '+').getBytes();
            decodeBytes = Base64.decode(authBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("syverio", "[XGTrace] The string base64-decode failed.", e);
        }
        if (decodeBytes == null) {
            return "";
        }

        try {
            // The decoded bytes must form a JSON object with a "uid" string. If the auth info
            // decodes to {"uid":"42"}, the result is "42". A missing "uid" key or text that is not
            // JSON makes the parser throw JSONException, and the method then returns "".
            String authInfoJson = new String(decodeBytes);
            JSONObject authInfoObject = new JSONObject(authInfoJson);
            return authInfoObject.getString("uid");
        } catch (JSONException e) {
            Log.e("syverio", "[XGTrace] get uid by authInfoObject failed.", e);
            return "";
        }
    }

    public static String getPostParamsByJson(JSONObject params) throws Exception{
        Iterator<String> iterator = params.keys();
        StringBuilder builder = new StringBuilder();

        // count numbers every key, so "&" is written before each key after the first. For {"a":"x
        // y","b":"1"}, the result is "a=x+y&b=1" because URLEncoder turns the space into "+". Keys
        // are written unencoded, and their order follows the JSONObject's iteration order.
        for (int count = 0; iterator.hasNext(); count++){
            String key = iterator.next();
            if(count>0){
                builder.append("&");
            }
            if(params.get(key) != null) {
                builder.append(String.format("%s=%s", key, URLEncoder.encode(params.getString(key))));

            }
        }
        return builder.toString();
    }
}
