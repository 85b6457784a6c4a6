package com.syverio.client.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syverio.client.data.utils.XGDataConfig;

import java.util.HashMap;
import java.util.Map;

import vng.com.gtsdk.core.helper.DeviceUtil;

/**
 * Values of the channel framework: the keys of assets/sdk_config.properties (read through
 * XGDataConfig), overridden at run time by setValue; the channel id from the manifest meta-data
 * xg_sdk_channel_id; the device id and the auth token of the last login.
 */
public class XGInfo {
    public enum GAME_ENGINE {
        UNITY3D
    }

    private static final String META_DATA_CHANNEL_ID = "xg_sdk_channel_id";

    /**
     * Guarded by the class lock through the synchronized getValue and setValue.
     */
    private static final Map<String, String> overrides = new HashMap<String, String>();
    private static GAME_ENGINE gameEngine;
    private static Context context;
    private static String channelId;
    private static String xgDeviceId;
    private static String authToken;

    public static void setGameEngine(GAME_ENGINE engine) {
        gameEngine = engine;
    }

    /**
     * A value set by setValue wins over the one in sdk_config.properties.
     */
    public static synchronized String getValue(String key) {
        // containsKey rather than get, so a key set to null by setValue overrides the config with
        // null.
        if (key != null && overrides.containsKey(key)) {
            return overrides.get(key);
        }
        // A null key falls through to XGDataConfig.
        return XGDataConfig.getValue(key);
    }

    public static synchronized void setValue(String key, String value) {
        overrides.put(key, value);
    }

    /**
     * Also keeps the application context, from which getChannelId reads the manifest.
     */
    public static void setXGDeviceId(Context ctx) {
        // The application context is kept, not the given one, so no activity is held beyond its
        // life.
        context = ctx.getApplicationContext();
        xgDeviceId = DeviceUtil.getUniqueDeviceIDMarshmallow(ctx);
    }

    public static String getXGDeviceId() {
        return xgDeviceId;
    }

    public static String getXGAppId() {
        return getValue("XgAppId");
    }

    /**
     * Null until setXGDeviceId has given a context.
     */
    public static String getChannelId() {
        // Read once and cached. A missing key or failed read leaves it null, and the next call
        // tries again.
        if (channelId == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object value = info.metaData.get(META_DATA_CHANNEL_ID);
                    // Numeric meta-data arrives as an Integer, e.g. 1001, and toString turns it
                    // into "1001".
                    channelId = value == null ? null : value.toString();
                }
            } catch (Exception e) {
                XGLog.w("read " + META_DATA_CHANNEL_ID + " failed " + e);
            }
        }
        return channelId;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getXGDataUrl() {
        return getValue("XgDataUrl");
    }

    public static String getXGBuildNumber() {
        return getValue("XgBuildNumber");
    }

    public static String getXGVersion() {
        return getValue("XgVersion");
    }
}
