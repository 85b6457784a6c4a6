package com.syverio.client.api.utils;

import android.util.Log;

/**
 * Log of the channel framework: every line goes to the Android log under one tag.
 */
public class XGLog {
    /**
     * One tag for every level, so logcat can filter the whole framework by it.
     */
    private static final String TAG = "syverio";

    public static void d(String msg) {
        // String.valueOf turns a null msg into "null", so Log never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
