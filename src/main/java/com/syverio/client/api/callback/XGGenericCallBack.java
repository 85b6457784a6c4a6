package com.syverio.client.api.callback;

/**
 * Result of a generic (extension) method and of the features the channel does not support.
 * customInfo is the caller's custom parameter handed back; result is a String, JSONObject or
 * JSONArray.
 */
public interface XGGenericCallBack {
    /**
     * A null customInfo or result leaves its key out of the Unity message.
     */
    void onXGGenericCallBack(int code, String customInfo, Object result);
}
