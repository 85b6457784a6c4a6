package com.syverio.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game shares: a picture file, else a link (keys named as the getters).
 */
public class ShareInfo {
    private String sharePicturePath = "";
    private String shareLinkUrl = "";

    /**
     * Neither key is required, and both may be set; parseJson does not choose between them.
     */
    public static ShareInfo parseJson(JSONObject json) throws JSONException {
        ShareInfo info = new ShareInfo();
        info.sharePicturePath = json.optString("sharePicturePath");
        info.shareLinkUrl = json.optString("shareLinkUrl");
        return info;
    }

    public String getSharePicturePath() {
        return sharePicturePath;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }
}
