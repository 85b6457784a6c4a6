package vng.com.gtsdk.core.usernotification.ViewController;

/**
 * The same web page screen on its own layout, which GTSDK.showWebView shows edge to edge.
 */
public class UserNewNotificationViewController extends UserNotificationViewController {
    /**
     * Only the layout differs. Loading and listener calls are the parent's.
     */
    public UserNewNotificationViewController(int layoutId, String url, UserNotificationListener listener) {
        super(layoutId, url, listener);
    }
}
