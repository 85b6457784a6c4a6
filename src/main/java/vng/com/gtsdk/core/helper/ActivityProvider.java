package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by GTSDK.INIT on the application: keeps Utils.getActivity() on the activity in the
 * foreground, so SDK dialogs and screens open over the one the user sees.
 */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only resume moves it. Pause, stop and destroy leave the last resumed activity in place,
        // and MainActivity counts too.
        Utils.setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
