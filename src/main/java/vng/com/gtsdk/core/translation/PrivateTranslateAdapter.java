/*
 * Translates text by a GET to a templated URL carrying a value computed from the adapter type,
 * part of the URL and a timestamp, then reads the result from a translations array. A failed
 * request, or a response without a translatedText entry, hands the caller the original text.
 */
package vng.com.gtsdk.core.translation;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Calls a signed endpoint. The text is inserted URL-encoded, and placeholders are filled in before
 * the signature is computed over the URL.
 */
public class PrivateTranslateAdapter extends TranslateAdapter {
    public PrivateTranslateAdapter(JSONObject json) {
        super(json);
    }

    public void translate(final String text, String language, final GTSDK.TranslateCallback callback) {
        String targetUrl = this.url.replace("[text]", Uri.encode(text)).replace("[lang]", language);
        // urlPart is taken after [text] and [lang] are filled but before [timestamp], [game_id]
        // and [sig] are substituted.
        String urlPart = Utils.getUrl(targetUrl);
        // The timestamp is read once, so the signature covers the [timestamp] value sent.
        String timestamp = Utils.getTimeStamp();
        targetUrl = targetUrl.replace("[sig]", AI.jdggcl(new String[]{this.type, urlPart, timestamp})).replace("[timestamp]", timestamp).replace("[game_id]", GTSDK.shared.gameInfo.gameID);
        Map<String, String> header = new HashMap<>();
        Request.get(targetUrl, header, new RequestListener() {
            public void success(JSONObject object) {
                Utils.printLog("Google Translate: " + object.toString());
                PrivateTranslateAdapter.handleResponse(text, object, callback);
            }

            public void fail(Error error) {
                callback.onComplete(text);
            }
        });
    }

    /**
     * Only the first translation entry that has translatedText is used, so
     * {"data":{"translations":[{"translatedText":"Hola"}]}} gives "Hola". A missing data object or
     * array falls through to the original text, and the callback runs exactly once either way.
     */
    private static void handleResponse(String text, JSONObject data, GTSDK.TranslateCallback callback) {
        if (data != null) {
            JSONObject dataObject = data.optJSONObject("data");
            if (dataObject != null) {
                JSONArray translations = dataObject.optJSONArray("translations");
                if (translations != null) {
                    for(int i = 0; i < translations.length(); ++i) {
                        JSONObject translation = translations.optJSONObject(i);
                        if (translation != null && translation.has("translatedText")) {
                            callback.onComplete(translation.optString("translatedText"));
                            return;
                        }
                    }
                }
            }
        }

        callback.onComplete(text);
    }
}
