/*
 * Holds one translation endpoint's settings read from JSON; the base translate returns the text
 * unchanged, and subclasses override it to call a service.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;

public class TranslateAdapter {
    protected boolean tracklog;
    protected String type;
    protected String url;
    protected int position;
    protected String objectPath;
    protected String resultPath;

    /**
     * Absent keys give empty strings for url and both paths, position -1, tracklog false and type
     * "0". The type is stored as the decimal string of the integer field.
     */
    public TranslateAdapter(JSONObject adapter) {
        this.url = adapter.optString("url");
        this.position = adapter.optInt("position", -1);
        this.tracklog = adapter.optBoolean("tracklog", false);
        this.type = String.valueOf(adapter.optInt("type", 0));
        this.objectPath = adapter.optString("object_path");
        this.resultPath = adapter.optString("result_path");
    }

    public void translate(String text, String language, final GTSDK.TranslateCallback callback) {
        callback.onComplete(text);
    }

    public boolean getTrackLog() {
        return this.tracklog;
    }

    public String getType() {
        return this.type;
    }
}
