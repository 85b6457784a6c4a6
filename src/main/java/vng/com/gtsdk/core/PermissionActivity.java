/*
 * PermissionActivity.setup must be called before the activity starts, since onCreate reads only
 * the static fields. The flow is onCreate, then requestMissing, which either finishes at once or
 * asks the system. onRequestPermissionsResult then finishes granted, finishes denied, or shows the
 * explanation dialog. That dialog either calls requestMissing again or finishes denied.
 */
package vng.com.gtsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.view.ExplanationPermissionDialog;

/**
 * Asks for the runtime permissions given to GTSDK.INIT that are not granted yet, then reports to
 * the INIT listener and finishes. A denied permission that may still be asked again is explained
 * first, and the user can retry; otherwise the listener gets onFail(CODE_PERMISSION_DENY, ...).
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1001;

    private static ArrayList<String> s_permissions = new ArrayList<>();
    private static GTSDK.GTSDKListener s_listener;

    public static void setup(ArrayList<String> permissions, GTSDK.GTSDKListener listener) {
        // A null list counts as empty, so the activity finishes as granted right away.
        s_permissions = permissions != null ? permissions : new ArrayList<String>();
        s_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMissing();
    }

    private void requestMissing() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : s_permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // The list is rebuilt on every call, so after the explanation only the permissions still
        // missing are asked again.
        if (missing.isEmpty()) {
            finishWith(true);
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        boolean canAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // One denied permission that can still be asked is enough to explain. For example,
                // with A granted and B denied with rationale true, the dialog shows; if B was
                // denied for good (rationale false), the result is onFail.
                canAskAgain |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (!denied) {
            finishWith(true);
        } else if (canAskAgain) {
            explain();
        } else {
            finishWith(false);
        }
    }

    private void explain() {
        // The one-element array lets the anonymous listener reach the dialog that is built with
        // it.
        final ExplanationPermissionDialog[] dialog = new ExplanationPermissionDialog[1];
        dialog[0] = new ExplanationPermissionDialog(this, new ExplanationPermissionDialog.ExplanationListener() {
            @Override
            public void onComplete() {
                dialog[0].dismiss();
                requestMissing();
            }

            @Override
            public void onCancel() {
                // Cancelling reports a denial without asking again.
                finishWith(false);
            }
        });
        dialog[0].show();
        dialog[0].getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(dialog[0]);
        dialog[0].setup(getString(R.string.gtsdk_core_permission_title), getString(R.string.gtsdk_core_permission_message),
                getString(R.string.gtsdk_btn_allow), getString(R.string.gtsdk_btn_deny));
    }

    /**
     * Reports once: the listener is cleared before it is called.
     */
    private void finishWith(boolean granted) {
        GTSDK.GTSDKListener listener = s_listener;
        s_listener = null;
        // The activity finishes, with no exit animation, before the listener runs. A later call
        // still finishes but reports nothing.
        finish();
        overridePendingTransition(0, 0);
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onComplete();
        } else {
            listener.onFail(GTSDK.CODE_PERMISSION_DENY, getString(R.string.gtsdk_core_permission_denied));
        }
    }
}
