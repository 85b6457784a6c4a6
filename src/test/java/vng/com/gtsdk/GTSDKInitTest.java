/*
 * Drives GTSDK.INIT on a Robolectric game activity and checks what its listener reports. init()
 * clears the static SDK instance and MainActivity.currentActivity, runs INIT asking for
 * RECORD_AUDIO, and creates the PermissionActivity that INIT starts. Each callback is recorded in
 * results as a string. Grants and denials are set on the application shadow before init(), so
 * PermissionActivity already sees them when it is created. The last test edits the package
 * metadata and then re-runs INIT through GameSdkTestSupport.start.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Log;

@RunWith(RobolectricTestRunner.class)
public class GTSDKInitTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the INIT listener got: "complete" or "fail <code>". */
    private final ArrayList<String> results = new ArrayList<>();

    /**
     * Every listener made here appends to the same results list, so the assertions would also see
     * callbacks from a second INIT's listener.
     */
    private GTSDK.GTSDKListener listener() {
        return new GTSDK.GTSDKListener() {
            public void onComplete() {
                results.add("complete");
            }

            public void onFail(int code, String message) {
                results.add("fail " + code);
            }
        };
    }

    /** A first INIT (the SDK keeps itself in a static field), asking for RECORD_AUDIO; the started PermissionActivity, created. */
    private PermissionActivity init() {
        // Without this reset, INIT would find the previous test's instance and ignore the call, as
        // the first test shows for a repeated INIT.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        GTSDK.INIT(game, new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO)), listener());
        // INIT starts PermissionActivity from game instead of running the permission flow inline,
        // so the intent is taken and checked before the activity is built from it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, which is where the permission check and the
        // listener callback happen.
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private int openAppLogs() {
        // split with limit -1 keeps trailing empty pieces, so n markers give n+1 pieces. For
        // example, a log ending in its only marker splits into 2 pieces and counts 1.
        return GameSdkTestSupport.sdkLog().split("Log.writeLogOpenApp", -1).length - 1;
    }

    @Test
    public void initLoadsTheConfigSendsTheOpenAppLogAndCompletesWhenGranted() {
        // The log server keeps entries from earlier tests, so the await compares against this
        // count rather than zero.
        int before = openAppLogs();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity permissions = init();

        // The game ID comes from the configuration INIT loads, which shows the config reached
        // GTSDK.shared.
        assertEquals("jxqytest", GTSDK.shared.gameInfo.gameID);
        assertEquals(Arrays.asList("complete"), results);
        assertTrue(permissions.isFinishing());
        // The open-app log goes out over HTTP asynchronously, so it is awaited rather than
        // asserted right away.
        GameSdkTestSupport.await("the open-app log", () -> openAppLogs() > before);

        // A second INIT is ignored, its listener too.
        GTSDK first = GTSDK.shared;
        GTSDK.INIT(game, new ArrayList<String>(), listener());
        assertSame(first, GTSDK.shared);
        // No PermissionActivity is started and results still holds one entry, so the second
        // listener is never called.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, results.size());
    }

    @Test
    public void aDeniedPermissionEndsInOnFail() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity permissions = init();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        assertTrue(results.isEmpty());

        // Robolectric does not deliver permission results, so the callback is invoked with the
        // request's own code and permissions.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("fail " + GTSDK.CODE_PERMISSION_DENY), results);
        assertTrue(permissions.isFinishing());
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void aPermissionRefusedOnceIsExplainedOnAnMdpiScreenAndAskedAgain() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With a rationale wanted, a denial shows an explanation dialog instead of failing.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PermissionActivity permissions = init();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog is posted to the main looper, so the looper is idled before it is looked up.
        ShadowLooper.idleMainLooper();

        // Tapping btn1 makes the activity ask again; assertNotSame checks that a new request was
        // made.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(permissions).getLastRequestedPermission();
        assertNotSame(request, again);
        permissions.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The first denial reported nothing, so the only entry is the final complete.
        assertEquals(Arrays.asList("complete"), results);
    }

    @Test
    public void aLogSwitchWrittenAsTheNumberOneTurnsLoggingOn() {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("vng.gtsdk.VNGLog", 1);
        // Reset first, so the assertion passes only if INIT sets it from the metadata int 1.
        Log.IS_LOG_ENABLE = false;
        GameSdkTestSupport.start();
        assertTrue(Log.IS_LOG_ENABLE);
    }
}
