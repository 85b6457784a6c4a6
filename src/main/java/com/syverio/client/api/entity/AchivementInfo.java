package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An achievement update (updateAchivement). The channel of this program does not support
 * the feature, so no value of it is read and parseJson keeps none.
 */
public class AchivementInfo {

    /**
     * json is never read: any input, even null, yields the same empty object.
     */
    public static AchivementInfo parseJson(JSONObject json) throws JSONException {
        return new AchivementInfo();
    }
}
