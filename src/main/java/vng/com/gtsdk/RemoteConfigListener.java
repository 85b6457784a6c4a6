package vng.com.gtsdk;

import java.util.Map;

/**
 * Result of GTSDK.fetchConfig: every remote config key with its string value, or a failed fetch.
 */
public interface RemoteConfigListener {
    void onSuccess(Map<String, String> result);

    /**
     * Takes no argument, so the cause of a failed fetch is not passed on.
     */
    void onFail();
}
