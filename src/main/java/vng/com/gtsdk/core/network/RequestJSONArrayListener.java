package vng.com.gtsdk.core.network;

/**
 * Outcome of a Request call whose body may be a JSON object or a JSON array.
 */
public interface RequestJSONArrayListener {
    /**
     * result is either a JSON object or a JSON array, so check its type before casting.
     */
    void success(Object result);

    void fail(Error error);
}
