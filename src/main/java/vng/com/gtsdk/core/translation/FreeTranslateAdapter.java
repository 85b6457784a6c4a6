/*
 * Translates text through a configurable HTTP endpoint whose response shape is described by JSON
 * paths. translate fills the URL template and posts it. On success the parsed response is walked
 * by objectPath with parseObject, then handleResult applies resultPath to reach the string. A
 * failed request or an unparseable response hands the caller the untranslated input.
 */
package vng.com.gtsdk.core.translation;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestJSONArrayListener;

public class FreeTranslateAdapter extends TranslateAdapter {
    public FreeTranslateAdapter(JSONObject json) {
        super(json);
    }

    public void translate(final String inputText, String language, final GTSDK.TranslateCallback callback) {
        String input;
        try {
            // Encodes the text for a query string; if UTF-8 were rejected, the raw text is
            // substituted unencoded.
            input = URLEncoder.encode(inputText, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            input = inputText;
        }
        // The template's [text] and [lang] placeholders are replaced, and the post carries an
        // empty parameter map.
        Request.postReturnObject(this.url.replace("[text]", input).replace("[lang]", language), new HashMap<String, String>(), new RequestJSONArrayListener() {
            public void success(Object result) {
                Utils.printLog("Google Translate: " + result.toString());
                Object res = Utils.parseData(result);
                if (res != null) {
                    Utils.printLog("Google Translate Convert: " + res.toString());
                    res = FreeTranslateAdapter.this.parseObject(res, FreeTranslateAdapter.this.objectPath);
                    String translated = FreeTranslateAdapter.this.handleResult(res);
                    callback.onComplete(translated);
                } else {
                    Utils.printLog("Google Translate Convert: " + null);
                    callback.onComplete(inputText);
                }

            }

            public void fail(Error error) {
                callback.onComplete(inputText);
            }
        });
    }

    /**
     * A map yields the string at resultPath. A list applies resultPath to each non-null item and
     * joins the pieces with no separator, so segments "Hel" and "lo" give "Hello". Anything else
     * is cast directly to String.
     */
    private String handleResult(Object data) {
        String r = "";
        if (data instanceof Map) {
            r = (String) this.parseObject(data, this.resultPath);
        } else if (data instanceof List) {
            List<Object> results = new ArrayList<>();
            Iterator iterator = ((List) data).iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item != null) {
                    results.add(this.parseObject(item, this.resultPath));
                }
            }
            r = TextUtils.join("", results);
        } else {
            r = (String) data;
        }
        return r;
    }

    /**
     * Dot-separated segments act as map keys or, on lists, as integer indexes: path "0.0" on
     * [["Hola","Hello"]] gives "Hola". The walk stops at the first value that is neither map nor
     * list, including null from a missing key, and returns it. An empty path returns the input
     * unchanged.
     */
    private Object parseObject(Object data, String path) {
        if (path.isEmpty()) {
            return data;
        } else {
            String[] reps = path.split("\\.");
            Object resObj = data;
            int count = reps.length;

            for (int index = 0; index < count; ++index) {
                String rep = reps[index];
                if (resObj instanceof Map) {
                    resObj = ((Map) resObj).get(rep);
                } else {
                    if (!(resObj instanceof List)) {
                        break;
                    }
                    // A non-numeric segment throws NumberFormatException, and an out-of-range
                    // index throws IndexOutOfBoundsException.
                    int listIndex = Integer.parseInt(rep);
                    resObj = ((List) resObj).get(listIndex);
                }
            }
            return resObj;
        }
    }
}
