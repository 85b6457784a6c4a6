package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Shared helpers of the SDK: the current activity, stored values (one SharedPreferences file,
 * arguments in (value, key) order), device and time values, languages, alerts, input checks and
 * the local push alarms. Languages use SDK codes: in, en, fr, pt, es, th, zh-cn, zh-tw.
 */
public class Utils {
    /**
     * Strings, ints, models, device ids and the push alarm lists all share this file, so one key
     * used for two values overwrites.
     */
    private static final String PREFS = "GTSDK";
    private static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";
    private static final String KEY_USER_LANGUAGE = "USER_LANGUAGE";

    private static final String CONFIG_FILE = "GTSDK.json";

    /**
     * The supported SDK languages, in the order the language picker lists them.
     */
    public static List<String> lang = Arrays.asList("in", "en", "fr", "pt", "es", "th", "zh-cn", "zh-tw");
    /**
     * Must keep the same order and length as lang, because the picker maps the tapped index back
     * through lang.get.
     */
    private static final String[] LANGUAGE_NAMES = {"Bahasa Indonesia", "English", "Français", "Português", "Español", "ไทย", "简体中文", "繁體中文"};

    public static String firebaseAppInstanceId;

    private static volatile Activity activity;
    /**
     * Kept when setActivity(null) clears the activity, so getContext still returns a context
     * afterwards.
     */
    private static volatile Context appContext;
    private static GameInfo gameInfo;
    private static String rootURL;
    private static String userURL = "";
    private static boolean adIdRequested;

    public interface DialogPickItem {
        void onPicked(String lang);
    }

    public static void setActivity(Activity act) {
        activity = act;
        if (act != null) {
            appContext = act.getApplicationContext();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    // The activity when there is one, else the application context.
    private static Context getContext() {
        Activity act = activity;
        return act != null ? act : appContext;
    }

    public static void setupData(GameInfo info) {
        gameInfo = info;
        try {
            // The id arrives asynchronously. firebaseAppInstanceId stays null until the task
            // succeeds, and stays null if it fails.
            Task<String> task = FirebaseAnalytics.getInstance(getContext()).getAppInstanceId();
            task.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String id) {
                    firebaseAppInstanceId = id;
                }
            });
        } catch (Exception e) {
            printLog("Firebase app instance id not available: " + e);
        }
    }

    /**
     * Base of the SDK web API, the "rootURL" of GTSDK.json without a trailing "/" (callers append
     * "/?do=..." or "/api-v2/...").
     */
    public static String getRootURL() {
        // Read once and cached, "" included. A missing file or key is not re-read for the life of
        // the process.
        if (rootURL == null) {
            JSONObject config = assetReadJson(CONFIG_FILE);
            String url = config != null ? config.optString("rootURL") : "";
            // Only one trailing slash is cut: "host/" becomes "host", and "host//" becomes
            // "host/".
            rootURL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        return rootURL;
    }

    public static String getUserURL() {
        return userURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(String value, String key) {
        prefs(getContext()).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is absent, so the value can go straight into request parameters.
     */
    public static String loadString(String key) {
        return prefs(getContext()).getString(key, "");
    }

    public static void removeString(String key) {
        prefs(getContext()).edit().remove(key).apply();
    }

    public static void saveInt(int value, String key) {
        saveInt(getContext(), value, key);
    }

    /**
     * 0 when the key is absent.
     */
    public static int loadInt(String key) {
        return loadInt(getContext(), key);
    }

    public static void saveInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveModel(ModelInfo model, String key) {
        saveString(model.toJson(), key);
    }

    public static Object loadModel(String key, Class<?> cls) {
        return loadModel(getContext(), key, cls);
    }

    /**
     * Null when nothing is stored; otherwise the model built by its (String json) constructor.
     */
    public static Object loadModel(Context context, String key, Class<?> cls) {
        // An empty stored string counts the same as an absent key.
        String json = prefs(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // cls needs a public (String) constructor. A failure is logged and gives null, the
            // same as nothing stored.
            return cls.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            throwException(e);
            return null;
        }
    }

    public static void removeModel(String key) {
        removeString(key);
    }

    public static void saveDeviceToken(Context context, String token) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public static String loadDeviceToken() {
        return loadString(KEY_DEVICE_TOKEN);
    }

    /**
     * Made once and stored, so it stays the same across calls and launches.
     */
    public static String getDeviceID() {
        // Stable only while the prefs last. Clearing app data makes a new id.
        String deviceID = loadString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = DeviceUtil.getUniqueDeviceIDMarshmallow(getContext());
            saveString(deviceID, KEY_DEVICE_ID);
        }
        return deviceID;
    }

    /**
     * The Google advertising id stored under "GAID". The first call without one reads it in the
     * background and stores it, so it is there for later calls.
     */
    public static String getAdID() {
        String adID = loadString(Defines.KEY_GAID);
        // adIdRequested allows one background read per process, even a failed one. The call that
        // starts it still returns "".
        if (TextUtils.isEmpty(adID) && !adIdRequested && getContext() != null) {
            adIdRequested = true;
            // The application context, so the thread does not hold on to the activity.
            final Context context = getContext().getApplicationContext();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        // An empty id is not stored. Since adIdRequested is already set, nothing
                        // retries until the next process.
                        if (!TextUtils.isEmpty(id)) {
                            prefs(context).edit().putString(Defines.KEY_GAID, id).apply();
                        }
                    } catch (Exception e) {
                        printLog("Advertising id not available: " + e.getMessage());
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
        return adID;
    }

    /**
     * Sent as IDFA; on Android that is the Google advertising id.
     */
    public static String getAdvertisingID() {
        return getAdID();
    }

    public static String getFirebaseID() {
        try {
            // Null and errors both give "", so the result can go straight into parameters.
            String id = FirebaseInstanceId.getInstance().getId();
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionName() {
        try {
            Context context = getContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersionCode() {
        try {
            Context context = getContext();
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unix time in seconds.
     */
    public static String getTimeStamp() {
        // Integer division truncates: 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * UTC time of millis, e.g. "2024-05-01 13:45:00".
     */
    public static String getDateString(long millis) {
        // A new formatter on each call, because SimpleDateFormat is not safe to share between
        // threads. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Local date of a time in seconds, e.g. "01/05/2024".
     */
    public static String getDate(long seconds) {
        // No time zone is set, so the device zone applies. seconds * 1000 is done in long
        // arithmetic.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(seconds * 1000));
    }

    /**
     * First IPv4 address of an interface that is up, or "".
     */
    public static String getIpAddress(Context context) {
        try {
            // IPv6 addresses are skipped. "First" follows the order in which the system lists its
            // interfaces.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            printLog("IP address not available: " + e.getMessage());
        }
        return "";
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (other mobile), another connection's type name, or
     * "none".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            // A null context falls back to the current activity or the application context.
            context = getContext();
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that exists but is not connected counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    return "mobile";
            }
        }
        // Locale.US keeps the lower-casing the same whatever the device locale is.
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * Screen size in pixels: x is the width, y the height.
     */
    public static Point getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Manifest meta-data value, "" when it is missing.
     */
    public static String getMetadata(Context context, String key) {
        String value = Log.getMetadata(context, key);
        return value != null ? value : "";
    }

    /**
     * Runs a command and returns what it printed, lines joined with "\n"; "" when it cannot run.
     */
    public static String executeCmd(String cmd) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            reader.close();
            // Output is read to the end before waiting, so a process that fills its output pipe
            // can still finish.
            process.waitFor();
        } catch (Exception e) {
            printLog("executeCmd failed: " + e.getMessage());
        }
        return output.toString();
    }

    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static Store getStore() {
        return Store.GOOGLE;
    }

    /**
     * The language the user chose, else the one the login screen set from the IP country, else
     * the saved SDK locale.
     */
    public static String getCurrentLanguage() {
        String language = loadString(KEY_USER_LANGUAGE);
        // An empty saved choice counts as no choice.
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        if (gameInfo != null && gameInfo.language != null && !TextUtils.isEmpty(gameInfo.language.Default)) {
            return gameInfo.language.Default;
        }
        if (activity != null) {
            return LocaleHelper.getLanguage(activity);
        }
        return "en";
    }

    /**
     * The language of the cached IP country: its SDK code when supported, "en" when not, "" when
     * no IP country is cached.
     */
    public static String getIPLanguage() {
        IPInfo ipInfo = (IPInfo) loadModel(Defines.RESPONSEIP, IPInfo.class);
        if (ipInfo == null) {
            return "";
        }
        // An unsupported country language gives "en", not "". Only a missing cache gives "".
        return checkSupportLanguage(ipInfo.country_language) ? convertLanguage(ipInfo.country_language) : "en";
    }

    /**
     * The current language as sent to the servers (ISO 639-1: "in" is sent as "id").
     */
    public static String getCsLanguage() {
        String language = getCurrentLanguage();
        // Only "in" is remapped. Chinese stays "zh-cn" or "zh-tw".
        return language.equals("in") ? "id" : language;
    }

    /**
     * A server or locale language ("id", "zh_TW", "pt-BR", "EN") as an SDK code ("in", "zh-tw",
     * "pt", "en"). The result may be a language the SDK does not support.
     */
    public static String convertLanguage(String language) {
        if (language == null) {
            return "";
        }
        // "zh_Hant_TW" becomes "zh-hant-tw", then "zh-tw". "pt-BR" becomes "pt", and "id" becomes
        // "in".
        String code = language.trim().toLowerCase(Locale.US).replace('_', '-');
        if (code.startsWith("zh")) {
            // Looks for these letters anywhere in the code, so any zh variant that mentions
            // Traditional or TW/HK/MO maps to "zh-tw".
            if (code.contains("tw") || code.contains("hk") || code.contains("mo") || code.contains("hant")) {
                return "zh-tw";
            }
            return "zh-cn";
        }
        int dash = code.indexOf('-');
        // dash > 0 keeps a leading "-" from cutting the code down to "".
        if (dash > 0) {
            code = code.substring(0, dash);
        }
        return code.equals("id") ? "in" : code;
    }

    /**
     * The device locale as a supported SDK code, "en" when it is not supported.
     */
    public static String convertDisplayLanguage(Locale locale) {
        String code = locale.getLanguage();
        // Script wins over country. zh with script Hans and country TW becomes "zh-Hans", so
        // "zh-cn"; zh with country HK becomes "zh-HK", so "zh-tw".
        if (!TextUtils.isEmpty(locale.getScript())) {
            code += "-" + locale.getScript();
        } else if (!TextUtils.isEmpty(locale.getCountry())) {
            code += "-" + locale.getCountry();
        }
        code = convertLanguage(code);
        return lang.contains(code) ? code : "en";
    }

    /**
     * An SDK code as an AIHelp language code ("in" is "id", Chinese is "zh-CN" / "zh-TW").
     */
    public static String convertAIHelpLanguage(String language) {
        String code = convertLanguage(language);
        switch (code) {
            // Null or empty input ends up here as "en".
            case "":
                return "en";
            case "in":
                return "id";
            case "zh-cn":
                return "zh-CN";
            case "zh-tw":
                return "zh-TW";
            default:
                return code;
        }
    }

    public static boolean checkSupportLanguage(String language) {
        // Accepts any spelling convertLanguage takes, e.g. "ID" or "zh_TW".
        return lang.contains(convertLanguage(language));
    }

    public static void showChooseLanguageDialog(final DialogPickItem item) {
        // Needs a current activity. The dialog uses the one set at call time, even if another is
        // set before it runs.
        final Activity act = activity;
        // Posted to the UI thread, so this may be called from any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act)
                        .setTitle(R.string.gtsdk_core_choose_language)
                        .setItems(LANGUAGE_NAMES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into LANGUAGE_NAMES, so the matching entry of
                                // lang is passed on.
                                item.onPicked(lang.get(which));
                            }
                        })
                        .show();
            }
        });
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static void showAlert(String message) {
        showAlert(null, message, getString(R.string.ok), null);
    }

    public static void showAlert(String message, int buttonTitleRes, GTDialog.GTDialogAction action) {
        showAlert(null, message, getString(buttonTitleRes), action);
    }

    /**
     * A GTDialog with one button over the current activity; a null title shows the error title.
     */
    public static void showAlert(final String title, final String message, final String button, final GTDialog.GTDialogAction action) {
        // Needs a current activity. The one set at call time is captured before posting.
        final Activity act = activity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GTDialog.Builder builder = new GTDialog.Builder(act);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(button, action);
                GTDialog dialog = new GTDialog(act);
                dialog.setBuilder(builder);
                dialog.show();
            }
        });
    }

    public static View createView(int layoutRes) {
        // A null root drops the layout parameters of the layout's root element.
        return LayoutInflater.from(activity).inflate(layoutRes, null);
    }

    public static void printLog(String message) {
        Log.d(Log.TAG, message);
    }

    /**
     * Reports the error in the log; the caller carries on.
     */
    public static void throwException(Exception e) {
        // String.valueOf turns a null message into "null" in the log.
        android.util.Log.e(Log.TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Null when the email is valid, else the message to show.
     */
    public static String checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return getString(R.string.gtsdk_core_email_required);
        }
        // Only the trimmed text is checked. The caller still holds the untrimmed email.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return getString(R.string.gtsdk_core_email_invalid);
        }
        return null;
    }

    /**
     * Null when the password has 6 to 32 characters, else the message to show.
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return getString(R.string.gtsdk_password_required_error);
        }
        // Counts UTF-16 chars, so a character outside the BMP counts as 2.
        if (password.length() < 6 || password.length() > 32) {
            return getString(R.string.gtsdk_core_password_length);
        }
        return null;
    }

    public static String confirmPassword(String password, String retypePassword) {
        // A null password always fails, even against a null retype.
        if (password == null || !password.equals(retypePassword)) {
            return getString(R.string.gtsdk_core_password_mismatch);
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xff makes each byte 0..255, so the byte -85 prints as "ab". The result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throwException(e);
            return "";
        }
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // JSONObject.wrap converts collections, maps and arrays. A null result given to
                // put leaves the key out.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                throwException(e);
            }
        }
        return json;
    }

    /**
     * A JSONObject or JSONArray (nested too) as Map and List values; null when it cannot be read.
     */
    public static Object parseData(Object data) {
        try {
            return toJava(data);
        } catch (Exception e) {
            throwException(e);
            return null;
        }
    }

    private static Object toJava(Object data) throws JSONException {
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null. Strings, numbers and booleans pass through
        // unchanged.
        return data == JSONObject.NULL ? null : data;
    }

    /**
     * The URL without its query string: the part the translation signature covers.
     */
    public static String getUrl(String url) {
        int query = url.indexOf('?');
        // "a/b?x=1" gives "a/b". Without "?" the URL is returned whole.
        return query < 0 ? url : url.substring(0, query);
    }

    /**
     * The map as a JSON object, Base64 URL-safe without padding, for use as one path segment.
     */
    public static String generateShareParam(HashMap<String, String> params) {
        String json = new JSONObject(params).toString();
        // URL_SAFE uses "-" and "_" instead of "+" and "/". NO_WRAP and NO_PADDING drop line
        // breaks and "=", so no character splits a path.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * The JSON object in assets/<file>, or null when it cannot be read.
     */
    public static JSONObject assetReadJson(String file) {
        try {
            InputStream stream = getContext().getAssets().open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are put back. JSON parsing ignores them either way.
                content.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(content.toString());
        } catch (Exception e) {
            throwException(e);
            return null;
        }
    }

    private static String alarmContentKey(int id) {
        // Id 7 stores its message under KEY_LOCAL_PUSH_CONTENT followed by "7".
        return Defines.KEY_LOCAL_PUSH_CONTENT + id;
    }

    /**
     * Ids of the local pushes scheduled and not shown yet.
     */
    public static List<Integer> loadListAlarmID() {
        return loadListAlarmID(getContext());
    }

    static List<Integer> loadListAlarmID(Context context) {
        List<Integer> ids = new ArrayList<>();
        String stored = prefs(context).getString(Defines.KEY_LOCAL_PUSH, "");
        // Needed because splitting "" would give one empty part that parseInt cannot read.
        if (!TextUtils.isEmpty(stored)) {
            for (String id : stored.split(Defines.COMMA)) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private static void saveListAlarmID(Context context, List<Integer> ids) {
        prefs(context).edit().putString(Defines.KEY_LOCAL_PUSH, TextUtils.join(Defines.COMMA, ids)).apply();
    }

    /**
     * Schedules a notification with message delayMillis from now; the same id replaces an earlier
     * one.
     */
    public static void setAlarmManager(String message, long delayMillis, int id) {
        Context context = getContext();
        // The message is stored before scheduling, so it is there by id when the alarm fires.
        prefs(context).edit().putString(alarmContentKey(id), message).apply();
        List<Integer> ids = loadListAlarmID(context);
        // An id is listed only once, however often it is scheduled.
        if (!ids.contains(id)) {
            ids.add(id);
            saveListAlarmID(context, ids);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. A zero or negative delay puts the
        // time in the past, so it fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, alarmIntent(context, id));
    }

    public static void cancelAlarmManager(int id) {
        Context context = getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, id));
        // Cancels the alarm first, then drops the id and its message.
        removeAlarm(context, id);
    }

    /**
     * Forgets every stored push message and id (the alarms themselves are cancelled by id).
     */
    public static void removeAllAlarmContent(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int id : loadListAlarmID(context)) {
            editor.remove(alarmContentKey(id));
        }
        // All removals go through one editor and are applied once.
        editor.remove(Defines.KEY_LOCAL_PUSH).apply();
    }

    static String loadAlarmContent(Context context, int id) {
        return prefs(context).getString(alarmContentKey(id), "");
    }

    static void removeAlarm(Context context, int id) {
        List<Integer> ids = loadListAlarmID(context);
        // Integer.valueOf picks remove(Object). An int argument would remove by index.
        ids.remove(Integer.valueOf(id));
        saveListAlarmID(context, ids);
        prefs(context).edit().remove(alarmContentKey(id)).apply();
    }

    private static PendingIntent alarmIntent(Context context, int id) {
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.putExtra(LocalPushReceiver.EXTRA_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Immutability is required from Android 12 on. The flag exists only from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the id. Extras do not tell PendingIntents apart, so the same id
        // matches the same alarm for cancel, and FLAG_UPDATE_CURRENT replaces its extras.
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }
}
