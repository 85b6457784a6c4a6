package vng.com.gtsdk.core.webpage;

/**
 * Called when a page opened by GTSDK.showPage or GTSDK.showWebView is closed.
 */
public interface ShowPageListener {
    void onComplete();
}
