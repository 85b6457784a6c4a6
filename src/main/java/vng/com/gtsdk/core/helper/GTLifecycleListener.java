/*
 * Reacts to the app moving to the foreground or background, for the activity it was built with. On
 * start it re-sends a login-success log for any current user and initialises analytics; on stop it
 * stops analytics. GTLifecycleListener_LifecycleAdapter routes the lifecycle events to these two
 * methods.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;

public class GTLifecycleListener implements LifecycleObserver {

    public Activity activity;

    public GTLifecycleListener(Activity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // App in foreground
        Log.d("GTSDK_LOG", "Returning to foreground…");
        UserInfo userInfo = GTSDK.currentUserInfo();
        if (userInfo != null) {
            // Runs only when GTSDK.currentUserInfo returns a user; the user type is passed in its
            // string form.
            BaseLoginViewController.sendLogLoginSuccess(userInfo, userInfo.userId, UserInfo.stringType(userInfo.type), activity, true);
        }

        GTAnalytics.init(this.activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // App in background
        Log.d("GTSDK_LOG", "Moving to background…");
        // getInstance is called without a null check, so it relies on GTAnalytics.init having run
        // at an earlier start.
        GTAnalytics.getInstance().stop();
    }
}
