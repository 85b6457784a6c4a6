/*
 * Robolectric tests for DeviceUtils and MemoryHelper, run against a plain Activity built fresh
 * before each test. A permission check reads 1 when the permission is granted. When it is denied,
 * the first check requests it and reads 0, the next reads -1, and it reads 0 again once a
 * rationale should be shown. Other tests cover the settings intent, brightness as a 0 to 1
 * fraction, and process memory in megabytes from a shadowed ActivityManager.
 */
package com.zaldenex.jxpocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Debug;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * RECORD_AUDIO goes to the mic check, and any other permission goes to the write-storage
     * check.
     */
    private int state(String perm) {
        return Manifest.permission.RECORD_AUDIO.equals(perm) ? DeviceUtils.getPermissionStateForMic(activity)
                : DeviceUtils.getPermissionStateForWriteStorage(activity);
    }

    @Test
    public void permissionStateGrantedWhenManifestDeclaresIt() {
        assertEquals(1, state(Manifest.permission.RECORD_AUDIO));
        assertEquals(1, state(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void deniedPermissionIsAskedOnceThenOnlyWithRationale() {
        // the package without the two permissions: they read as denied
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};
        for (String perm : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // The first check of a denied permission returns 0 and records a request for exactly
            // that permission. The second returns -1, and once the rationale flag is set it
            // returns 0.
            assertEquals(0, state(perm));
            assertArrayEquals(new String[]{perm}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(-1, state(perm));
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
            assertEquals(0, state(perm));
        }
    }

    @Test
    public void jumpOpensThisAppsSettings() {
        // The call returns true and starts the app-details settings screen for a package: URI
        // naming this app.
        assertTrue(DeviceUtils.jumpToPermissionSettingApp(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void brightnessFollowsSystemUntilSet() {
        // 51 out of 255 is 0.2, so before any value is set the getter follows the system setting.
        // After setScreenBrightness, 0.7 is read back.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, DeviceUtils.getScreenBrightness(activity), 0.001f);
        assertTrue(DeviceUtils.setScreenBrightness(activity, 0.7f));
        assertEquals(0.7f, DeviceUtils.getScreenBrightness(activity), 0.001f);
    }

    /** The device's answer for this process: 150000 KB dalvik + 54800 KB native private dirty. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Returns a single MemoryInfo whatever pids are asked for.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 150000;
            info.nativePrivateDirty = 54800;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = MemoryShadow.class)
    public void memoryInMegabytes() {
        // 150000 + 54800 = 204800 KB, and 204800 / 1024 gives 200 MB.
        assertEquals(200.0f, MemoryHelper.GetMemory(activity), 0.001f);
    }

    @Test
    public void memoryUnavailableGivesMinusOne() {
        // Without MemoryShadow, GetMemory returns -1.
        assertEquals(-1f, MemoryHelper.GetMemory(activity), 0f);
    }
}
