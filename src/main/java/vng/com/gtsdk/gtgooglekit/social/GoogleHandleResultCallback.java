/*
 * Receives the outcome of a Google sign-in as success, cancel or a failure message.
 */
package vng.com.gtsdk.gtgooglekit.social;

public interface GoogleHandleResultCallback {

    void onSuccess(GTGoogleSocial.GoogleUserInfo user);

    void onCancel();

    void onFailed(String message);
}
