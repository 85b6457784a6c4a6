/*
 * Static helpers that log under the tag "Unity": permission state for the microphone and for
 * external storage, opening the app's settings page, and reading and setting window brightness.
 * Each permission method returns 1 when the permission is granted or the SDK is below M. It
 * returns 0 when a request has been issued, and -1 otherwise. A "Permission" SharedPreferences
 * file records which permissions were already requested once, which lets a first request be told
 * apart from later ones.
 */
package com.zaldenex.jxpocket;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * 申请语音权限
     */
    public static int getPermissionStateForMic(Activity activity) {
        int permissionResult = activity.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", activity.getPackageName());
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            //已有权限
            return 1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0以上才需添加权限
                // A true rationale leads to an immediate new request. Both permission methods use
                // request code 1.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return 0;
                } else {
                    // A false rationale does not say whether the permission was ever requested.
                    // The stored flag separates the cases: its default of true means this
                    // permission was never requested before.
                    if (getPermissionRequireFirstTime(activity, "android.permission.RECORD_AUDIO")) {
                        // 首次申请，直接请求权限
                        setPermissionRequireFirstTime(activity, "android.permission.RECORD_AUDIO");
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        return 0;
                    }
                    else {
                        // The permission was requested before and no rationale is asked for, so no
                        // dialog is shown and -1 is returned.
                        return -1;
                    }
                }
            } else { //6.0以下 不用动态申请权限
                return 1;
            }
        }
    }

    /**
     * Stores false under the permission name. commit() writes synchronously, so the flag is saved
     * before requestPermissions runs.
     */
    private static void setPermissionRequireFirstTime(Activity activity, String permission){
        SharedPreferences prefs = activity.getSharedPreferences("Permission", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, false);
        editor.commit();
    }

    /**
     * Keys that were never stored read as true.
     */
    private static boolean getPermissionRequireFirstTime(Activity activity, String permission){
        SharedPreferences prefs = activity.getSharedPreferences("Permission", Activity.MODE_PRIVATE);
        return prefs.getBoolean(permission, true);
    }


    /**
     * 跳转到app权限设置
     */
    public static boolean jumpToPermissionSettingApp(Activity activity) {
        Log.d("Unity","跳转到应用权限设置.");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI points the settings screen at this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
        // Always returns true once startActivity returns. An exception from startActivity
        // propagates to the caller.
        return true;
    }

    /**
     * 获取写外部存储权限
     */
    public static int getPermissionStateForWriteStorage(Activity activity) {
        int permissionResult = activity.getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            //已有权限
            return 1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0以上才需添加权限
                // Same flow and return codes as the microphone check, applied to
                // WRITE_EXTERNAL_STORAGE.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return 0;
                } else {
                    if (getPermissionRequireFirstTime(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        // 首次申请，直接请求权限
                        setPermissionRequireFirstTime(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return 0;
                    }
                    else {
                        return -1;
                    }
                }
            } else { //6.0以下 不用动态申请权限
                return 1;
            }
        }
    }

    /**
     * 取得屏幕亮度
     */
    public static float getScreenBrightness(Activity activity) {
        float result = activity.getWindow().getAttributes().screenBrightness;

        // BRIGHTNESS_OVERRIDE_NONE (-1) means the window has no override, so the system setting is
        // read instead.
        if (result == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {

            // The system value on the 0–255 scale is mapped to 0–1, so 128 gives about 0.502.
            result = getSystemBrightness(activity) / 255.0f;
        }
        Log.d("Unity","获取屏幕亮度 " + result);
        return result;
    }

    /**
     * 获取系统亮度，未设置时返回255
     */
    private static int getSystemBrightness(Activity activity) {
        // When the setting is absent the result is 255, which getScreenBrightness turns into 1.0.
        return android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 设置屏幕亮度
     */
    public static boolean setScreenBrightness(final Activity activity, final float brightness) {
        Log.d("Unity","设置屏幕亮度 " + brightness);
        // The window attributes are changed on the UI thread. The runnable is only posted, so true
        // is returned before the new brightness may have been applied.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = brightness;
                window.setAttributes(params);
            }
        });
        return true;
    }
}
