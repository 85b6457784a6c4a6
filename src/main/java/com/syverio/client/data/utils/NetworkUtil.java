package com.syverio.client.data.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syverio.client.api.utils.XGLog;

public class NetworkUtil {

    /**
     * "wifi", the mobile network's subtype in lower case (e.g. "lte"), another connection's type
     * name in lower case, or "none" without a connection.
     */
    public static String getNetworkTypeName(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No ConnectivityManager counts as no connection.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // An empty or null subtype name falls through to the type name.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtypeName() != null
                    && info.getSubtypeName().length() > 0) {
                return info.getSubtypeName().toLowerCase();
            }
            // String.valueOf turns a null type name into "null".
            return String.valueOf(info.getTypeName()).toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a missing permission, gives "unknown" rather than "none".
            XGLog.w("get network type failed " + e);
            return "unknown";
        }
    }
}
