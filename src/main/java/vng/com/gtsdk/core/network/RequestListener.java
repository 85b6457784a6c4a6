package vng.com.gtsdk.core.network;

import org.json.JSONObject;

/**
 * Outcome of a Request call whose body is a JSON object.
 */
public interface RequestListener {
    /**
     * Only for bodies that are JSON objects. Use RequestJSONArrayListener where an array may come
     * back.
     */
    void success(JSONObject jsonObject);

    void fail(Error error);
}
