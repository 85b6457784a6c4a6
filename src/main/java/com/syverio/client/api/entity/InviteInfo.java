package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invitation the game asks for (invite). The channel of this program does not support
 * the feature, so no value of it is read and parseJson keeps none.
 */
public class InviteInfo {

    /**
     * The declared JSONException is never thrown here, since json is not read.
     */
    public static InviteInfo parseJson(JSONObject json) throws JSONException {
        return new InviteInfo();
    }
}
