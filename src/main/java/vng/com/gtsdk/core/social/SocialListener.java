package vng.com.gtsdk.core.social;

/**
 * Outcome of a social module call (login, profile, friends, share...).
 */
public interface SocialListener<T> {
    /**
     * onCancel carries no message, unlike onFail.
     */
    void onSuccess(T result);

    void onFail(String message);

    void onCancel();
}
