package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone number to bind (sendCaptcha, bindMobile). The channel of this program does not support
 * the feature, so no value of it is read and parseJson keeps none.
 */
public class BindMobileInfo {

    /**
     * json is never read, so a malformed or empty object parses without error.
     */
    public static BindMobileInfo parseJson(JSONObject json) throws JSONException {
        return new BindMobileInfo();
    }
}
