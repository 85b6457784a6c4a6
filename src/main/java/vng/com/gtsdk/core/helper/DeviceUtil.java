/*
 * Builds device and app details for the SDK. It picks a device identifier in this order: the Play
 * services instance ID, then a cached advertising ID, then a fresh random UUID. It also gives the
 * app's version code, a readable device name, a flat listing of Build fields and the default
 * display's pixel size. The advertising ID reaches the shared static field only from a background
 * thread, so getIID can use it only after that thread has finished.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.iid.InstanceID;

import java.util.UUID;

import vng.com.gtsdk.core.MainActivity;

public class DeviceUtil {
    /**
     * Advertising ID written by GGAID's worker thread; it stays empty until that thread succeeds,
     * and getIID reads it as a fallback.
     */
    static String AdId = "";

    /**
     * Fetches the advertising ID on a new thread because the lookup blocks; a failure is only
     * printed, and AdId keeps its previous value.
     */
    private static void GGAID(final Context ctx) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    AdId = adInfo.getId();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Tries the instance ID first, then the cached advertising ID; two empty values or any
     * exception give an empty string, never null.
     */
    public static String getIID(Context ctx) {
        String deviceID = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(ctx);
            deviceID = instanceID.getId();
            if (!TextUtils.isEmpty(deviceID)) {
                return deviceID;
            }
            if (!TextUtils.isEmpty(AdId)) {
                deviceID = AdId;
                return deviceID;
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Falls back to getUniqueDeviceID, which calls getIID again and, if that is still empty,
     * returns a random UUID, so the result is never empty.
     */
    public static String getUniqueDeviceIDMarshmallow(Context context) {
        String deviceID = getIID(context);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getUniqueDeviceID(context);
        }
        return deviceID;
    }

    /**
     * Returns what getIID finds, or else a new random UUID; the UUID is not stored, so each call
     * that reaches it returns a different value.
     */
    public static String getUniqueDeviceID(Context context) {
        String deviceID = null;
        if (TextUtils.isEmpty(null)) {
            deviceID = getIID(context);
        }

        if (TextUtils.isEmpty(deviceID) && TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
        }
        return deviceID;

    }

    /**
     * Reads the version code through MainActivity.currentActivity, so that activity must be set
     * first; a missing package becomes an unchecked RuntimeException.
     */
    public static int getAppVersion() {
        try {
            return MainActivity.currentActivity.getPackageManager().getPackageInfo(MainActivity.currentActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Avoids repeating the maker. For example, manufacturer "Google" with model "Google Pixel"
     * gives "Google Pixel". The startsWith check is case-sensitive, so maker "google" with that
     * model gives "Google Google Pixel".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace and leaves other
     * characters unchanged, so "lg electronics" becomes "Lg Electronics". Digits do not clear the
     * flag, so "1plus" becomes "1Plus". Null or empty input is returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    public static String getDeviceListing() {
        // Joins the fields with "__" so they fit on a single log line.
        return "Build.PRODUCT: " + Build.PRODUCT + "__Build.MANUFACTURER: " + Build.MANUFACTURER + "__Build.BRAND: " + Build.BRAND + "__Build.DEVICE: " + Build.DEVICE + "__Build.MODEL: " + Build.MODEL + "__Build.HARDWARE: " + Build.HARDWARE + "__Build.FINGERPRINT: " + Build.FINGERPRINT;
    }

    /**
     * Gives the default display's size in pixels as width, "x", height, e.g. "1080x1920".
     */
    public static String getScreenResolutionForLog(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
