package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A challenge request (requestChallenge). The channel of this program does not support
 * the feature, so no value of it is read and parseJson keeps none.
 */
public class RequestChallengeInfo {

    /**
     * Returns a fresh instance on every call; json, even null, is never touched.
     */
    public static RequestChallengeInfo parseJson(JSONObject json) throws JSONException {
        return new RequestChallengeInfo();
    }
}
