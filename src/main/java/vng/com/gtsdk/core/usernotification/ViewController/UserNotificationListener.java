package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * Outcome of a web page shown by UserNotificationViewController: closed by the user, or failed to
 * load.
 */
public interface UserNotificationListener {
    void onComplete();

    /**
     * Called only for the main page. A failed image or script inside the page does not come here.
     */
    void onError(Error error);
}
