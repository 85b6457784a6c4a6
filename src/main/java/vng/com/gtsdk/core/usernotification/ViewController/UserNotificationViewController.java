/*
 * Builds the screen from the layout id handed to ViewController, wires the close button and a
 * WebViewClient, and loads the URL as the constructor's last step. The client keeps http and https
 * navigation inside the view and shows the progress bar while a page loads. The listener field is
 * protected and is read only when a click or an error happens, so replacing it later changes who
 * is told.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

/**
 * Shows a web page (notifications, customer support, game pages) with a close button. Closing
 * calls listener.onComplete; a page that fails to load calls listener.onError. Links to other
 * than http(s) pages are handed to the app that handles them.
 */
public class UserNotificationViewController extends ViewController {
    protected WebView webView;
    protected ProgressBar progressBar;
    protected UserNotificationListener listener;

    public UserNotificationViewController(int layoutId, String url, final UserNotificationListener listener) {
        super(layoutId);
        this.listener = listener;
        // view is the layout inflated by the super constructor. It must contain webView,
        // progressBar and btnClose, or findViewById returns null and the calls below throw.
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserNotificationViewController.this.listener.onComplete();
            }
        });

        // JavaScript and DOM storage are turned on so that pages relying on scripts or
        // localStorage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the WebView load the link itself.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                // Any other scheme opens through an ACTION_VIEW intent. If no app can take it, the
                // exception is only logged, and returning true still keeps the current page where
                // it is.
                try {
                    Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Utils.printLog("No app for " + uri);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored. Only a failed main page
                // hides the progress bar and calls onError with the error's description.
                if (request.isForMainFrame()) {
                    progressBar.setVisibility(View.GONE);
                    UserNotificationViewController.this.listener.onError(new Error(String.valueOf(error.getDescription())));
                }
            }
        });
        // Loading starts only after the client is set, so the first page already goes through the
        // callbacks above.
        webView.loadUrl(url);
    }
}
