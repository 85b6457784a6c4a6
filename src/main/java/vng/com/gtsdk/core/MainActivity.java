package vng.com.gtsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.login.adapter.CiamModule;

/**
 * Translucent host of every SDK screen. The controllers' views are added to a full-screen
 * RelativeLayout, under a progress overlay (the hub) that stays on top. Only one instance is
 * current at a time.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate. It is cleared in onDestroy only if it still refers to that instance.
     */
    public static MainActivity currentActivity;

    // The CIAM login runs its browser flow for result with these request codes.
    private static final int RC_CIAM_AUTH = 9589;
    private static final int RC_CIAM_END_SESSION = 9590;

    /**
     * Holds a single callback. A second show before onCreate replaces the first, and only the
     * latest onReady runs.
     */
    private static MainActivityStatus pendingStatus;
    private static Activity rootActivity;

    private RelativeLayout rootLayout;
    private View hub;

    public interface MainActivityStatus {
        void onReady();
    }

    /**
     * Calls onReady at once when the SDK activity is already up, otherwise starts it from act and
     * calls onReady from its onCreate.
     */
    public static void show(Activity act, MainActivityStatus status) {
        // A finishing activity counts as gone, so a new one is started and onReady waits for its
        // onCreate.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            status.onReady();
            return;
        }
        pendingStatus = status;
        rootActivity = act;
        act.startActivity(new Intent(act, MainActivity.class));
        // Zero animations, so the translucent screen appears with no transition.
        act.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK language is applied to this activity's resources before any screen is built.
        LocaleHelper.saveLanguage(this, LocaleHelper.getLanguage(this));

        rootLayout = new RelativeLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout overlay = new RelativeLayout(this);
        // Black at alpha 80 of 255, which dims the screen to about a third.
        overlay.setBackgroundColor(Color.argb(80, 0, 0, 0));
        // The overlay takes every touch while it is shown.
        overlay.setClickable(true);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay.addView(progressBar, center);
        // Hidden until showHub.
        overlay.setVisibility(View.GONE);
        hub = overlay;
        // The hub is the first child. addView inserts every screen just below it, so the hub stays
        // on top.
        rootLayout.addView(hub, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        // Set after the layout exists and before onReady, so controllers presented from onReady
        // find both the layout and the activity.
        currentActivity = this;
        Utils.setActivity(this);

        MainActivityStatus status = pendingStatus;
        // Cleared before the call, so a recreated activity does not run the callback again. A show
        // made inside onReady then runs at once.
        pendingStatus = null;
        if (status != null) {
            status.onReady();
        }
    }

    public void addView(View view, RelativeLayout.LayoutParams params) {
        rootLayout.addView(view, rootLayout.indexOfChild(hub), params);
    }

    public void removeView(View view) {
        rootLayout.removeView(view);
    }

    public void showHub() {
        // Posted to the UI thread, so this can be called from request threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hub.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideHub() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hub.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        ViewController controller = GTSDK.shared.currentViewController();
        // There is no super call, so the back key never closes the activity itself. It does
        // nothing when no screen allows it.
        if (controller != null && controller.allowBackButton) {
            GTSDK.shared.dismissController();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CIAM codes go only to CiamModule. All other codes go to the social modules.
        if (requestCode == RC_CIAM_AUTH || requestCode == RC_CIAM_END_SESSION) {
            CiamModule.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if (GTSocialManager.shared != null) {
            GTSocialManager.shared.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (GTSocialManager.shared != null) {
            GTSocialManager.shared.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (GTSocialManager.shared != null) {
            GTSocialManager.shared.onStop();
        }
    }

    /**
     * Hands the callback stored by GTSDK.close(callback) on once this activity is gone, after the
     * current activity has been pointed back at the one that opened it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already be current. In that case nothing is reset.
        if (currentActivity == this) {
            currentActivity = null;
            // Restored only if Utils still points here, since ActivityProvider may have moved it
            // to another activity.
            if (Utils.getActivity() == this) {
                Utils.setActivity(rootActivity);
            }
        }
        // Checked on the destroy of any instance. The callback is cleared before it is called, so
        // it runs once.
        if (GTSDK.shared != null && GTSDK.shared.mFinishActivityCallback != null) {
            GTSDK.FinishActivityCallback callback = GTSDK.shared.mFinishActivityCallback;
            GTSDK.shared.mFinishActivityCallback = null;
            callback.onSuccess();
        }
    }
}
