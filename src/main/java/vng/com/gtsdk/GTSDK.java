/*
 * Provides a shared SDK entry point that a game starts with INIT. INIT creates the single instance
 * in shared and runs initMember, which reads the GTSDK.json asset and sets up AppsFlyer, Facebook,
 * Firebase, analytics, the app language, remote config and AIHelp. It also starts a background
 * loop that fetches latency targets, pings them and reports the results. Screens such as web
 * pages, customer support and notifications open through MainActivity.show and go onto a stack in
 * controllers. The present methods push onto that stack, dismissController pops it, and the host
 * activity closes once the stack is empty. Most static helpers read GTSDK.shared, so INIT must
 * have run first.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.ActivityProvider;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.PingInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.translation.FreeTranslateAdapter;
import vng.com.gtsdk.core.translation.PrivateTranslateAdapter;
import vng.com.gtsdk.core.translation.TranslateAdapter;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;

/**
 * Only one instance is meant to exist, the one INIT places in shared. Static helpers reach
 * instance state such as gameInfo and controllers through that field.
 */
public class GTSDK
{
    /**
     * close(FinishActivityCallback) keeps this callback in mFinishActivityCallback before
     * finishing the host activity. Nothing in this class calls onSuccess itself.
     */
    public interface FinishActivityCallback {
        public void onSuccess();
    }

    public static int CODE_PERMISSION_DENY = -1;

    /**
     * Null until the first INIT call. Code that dereferences it, such as the show methods,
     * customAppsflyerParams and the timers, depends on INIT having run.
     */
    public static GTSDK shared;
    /**
     * Created in initMember and added as an observer of ProcessLifecycleOwner, so it sees app-wide
     * lifecycle changes rather than those of one activity.
     */
    public static GTLifecycleListener gtLifecycleListener;

    public GameInfo gameInfo;
    /**
     * Registered with the Application in initMember, so it receives lifecycle callbacks for every
     * activity of the app from then on.
     */
    public ActivityProvider activityProvider = new ActivityProvider();
    /**
     * Display density from the system resources, used by presentController to turn 340 density
     * units into pixels.
     */
    public float density;
    public FinishActivityCallback mFinishActivityCallback;

    /**
     * Stack of shown controllers; the last element is the visible one and those below are hidden
     * with GONE. It is created in initMember, so initMember must run before any present or dismiss
     * call.
     */
    private ArrayList<ViewController> controllers;

    /**
     * Key under which setUserGame stores the GameUser JSON and from which getUserGame reads it
     * back.
     */
    public static String USER_GAME_KEY = "USER_GAME_KEY";

    /**
     * Held as a plain Object because the Firebase remote-config class is reached only through
     * reflection. It stays null when that class or its setup is unavailable.
     */
    private Object remoteConfig;

    /**
     * Static and null until setupTranslateAdapter runs. While it is null, translate hands the text
     * back unchanged.
     */
    private static TranslateAdapter translateAdapter;

    /**
     * Timer whose single thread runs every GetConfigProcessTimer; each run schedules the next one
     * on this same timer.
     */
    private Timer getConfigTimer;
    /**
     * Value in seconds, turned into milliseconds (600 × 1000 = 600000) only when the next config
     * fetch is scheduled.
     */
    private long DEFAULT_GET_CONFIG_TIME = 10*60; //10 mins
    /**
     * The last interval taken from the server, or the default. The failure path reuses it, so a
     * failed fetch retries after the same wait as the last good one.
     */
    private long reloadTime = DEFAULT_GET_CONFIG_TIME;
    /**
     * Holds one Timer per active ping target and also serves as the lock for that set. A
     * PingProcessTimer reschedules itself only while its own Timer is still in this list.
     */
    ArrayList<Timer> timerTasks = new ArrayList<>();

    private String CHECK_LATENCY_URL = "https://ping-service.example";
    /**
     * Sent as the Authorization header on both the config request and the latency push.
     */
    private String CHECK_LATENCY_KEY = nH.getLatencyKey();

    /**
     * The first character must be a letter, digit or colon, and the rest may only be letters,
     * digits, dot, underscore, colon or hyphen. For example, a-b.c matches, while -c, .a and "a b"
     * do not.
     */
    private static final Pattern PING_HOST_PATTERN = Pattern.compile("^[A-Za-z0-9:][A-Za-z0-9._:-]*$");

    /**
     * Returns false for null as well as for a non-matching name. Because the host is appended to a
     * shell command line, this keeps it to one argument that cannot begin with a hyphen and be
     * read as a ping option.
     */
    private static boolean isValidPingHost(String host) {
        return host != null && PING_HOST_PATTERN.matcher(host).matches();
    }

    /**
     * Reports whether the SDK's host activity currently exists, judged only by
     * MainActivity.currentActivity being set.
     */
    public static boolean isRunning()
    {
        if (MainActivity.currentActivity == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Only the first call does any work. Later calls return without touching the listener.
     * initMember runs before the permission step.
     */
    public static void INIT(Activity activity, ArrayList<String> permissionList, GTSDKListener listener)
    {
        if (GTSDK.shared == null)
        {
            GTSDK.shared = new GTSDK();
            GTSDK.shared.initMember(activity);

            // On API 23 and above, the permission list and listener go to PermissionActivity, and
            // completion is reported from there. On older versions no runtime permission flow
            // exists, so onComplete fires at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.setActivity(activity);
                PermissionActivity.setup(permissionList, listener);

                Intent intent = new Intent(activity, PermissionActivity.class);
                activity.startActivity(intent);
            } else {
                listener.onComplete();
            }
        }
    }

    /**
     * Rebuilds the last logged-in user from storage each time it is called. A stored type of 0
     * means no login is recorded, and the method then returns null.
     */
    public static UserInfo currentUserInfo()
    {
        int lastLoginType = Utils.loadInt("lastLoginType");
        if (lastLoginType == 0)
            return null;

        UserInfo userInfo = UserInfo.loadUserWithType(lastLoginType);
        if (userInfo != null)
        {
            // Keeps only the part of the id before the first hyphen. For example, "12345-fb"
            // becomes "12345", and an id with no hyphen is kept whole.
            String[] strList = userInfo.userId.split("-");
            userInfo.userId = strList[0];
        }
        return userInfo;
    }

    /**
     * Uses reflection to call FirebaseRemoteConfig.fetchAndActivate on remoteConfig. On success it
     * turns every key into a String value and hands the map to onSuccess; on task failure it calls
     * onFail. If reflection fails, either here or inside the success branch, the exception is
     * caught and neither callback runs.
     */
    public void fetchConfig(RemoteConfigListener remoteConfigListener)
    {
        try {
            Class<?> remoteConfigClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");

            Method fetchAndActivateMethod = remoteConfigClass.getMethod("fetchAndActivate");
            // When remoteConfig is null, the invoke throws a NullPointerException, which the outer
            // catch includes.
            Task<Boolean> task = (Task<Boolean>) fetchAndActivateMethod.invoke(remoteConfig);

            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task)
                {
                    if (task.isSuccessful()) {
                        try {
                            Method getAll = remoteConfigClass.getDeclaredMethod("getAll");
                            Method getString = remoteConfigClass.getDeclaredMethod("getString", String.class);

                            // getAll supplies the key set, and each value is then read again
                            // through getString so the result map holds only Strings.
                            Map<String, Object> listRemote = (Map<String, Object>) getAll.invoke(remoteConfig);
                            Map<String, String> resultRemote = new HashMap<String, String>();
                            Set<String> listKey = listRemote .keySet();
                            for (String key : listKey) {
                                String value = (String) getString.invoke(remoteConfig, key);
                                resultRemote.put(key,value);
                            }

                            remoteConfigListener.onSuccess(resultRemote);

                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {

                        }
                    } else {
                        Log.d("GTSDK","failed");
                        remoteConfigListener.onFail();
                    }
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException exception) {
        }
    }

    /**
     * Does nothing when no host activity exists. Otherwise it hides the HUD, empties the
     * controller stack and finishes the activity. Unlike the overload below, it leaves
     * BaseLoginViewController.s_loginChannels as it is.
     */
    public void close() {
        if (MainActivity.currentActivity == null)
        {
            return;
        }

        hideHud();
        controllers.clear();

        MainActivity.currentActivity.finish();
    }

    /**
     * The callback is stored even when no activity exists and the method returns early.
     */
    public void close(FinishActivityCallback finishActivityCallback) {
        mFinishActivityCallback = finishActivityCallback;

        if (MainActivity.currentActivity == null)
        {
            return;
        }

        hideHud();

        // If any login controller is on the stack, its shared static login-channel list is reset
        // so the next login screen starts without it.
        for (int i = 0; i < controllers.size(); i++) {
            if (controllers.get(i) instanceof BaseLoginViewController) {
                BaseLoginViewController.s_loginChannels = null;
            }
        }
        controllers.clear();

        MainActivity.currentActivity.finish();
        // Passing 0 for both animations makes the activity close without a transition.
        MainActivity.currentActivity.overridePendingTransition(0, 0);
    }

    /**
     * Hides the current top view instead of removing it, so dismissController can make it visible
     * again. The new view gets a fixed width, wraps its content in height, is centered, and the
     * window background is set to a translucent dark color.
     */
    public void presentController(final ViewController controller)
    {
        int count = controllers.size();
        int last = count - 1;
        if ( last >= 0)
        {
            ViewController currentViewController = controllers.get(last);
            View currentView = currentViewController.getView();
            currentView.setVisibility(View.GONE);

            // The keyboard is dismissed using the hidden view's window token; otherwise it could
            // stay open over the new screen.
            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(),0);
        }

        View view = controller.getView();
        // The width is in pixels after scaling, for example 340 × 3.0 = 1020 px on a device with
        // density 3.0.
        int width = (int) (340 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(view, params);
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.transparentBlackColor);


        // The controller is pushed only after its view is attached, so currentViewController
        // returns it from now on.
        controllers.add(controller);
    }

    /**
     * Fills the parent with 20-pixel margins on each side; these margins are raw pixels and are
     * not scaled by density. Unlike presentController, it leaves the window background as it is.
     */
    public void presentControllerFullUI(final ViewController controller)
    {
        int count = controllers.size();
        int last = count - 1;
        if ( last >= 0)
        {
            ViewController currentViewController = controllers.get(last);
            View currentView = currentViewController.getView();
            currentView.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(),0);
        }

        View view = controller.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(view, params);


        controllers.add(controller);
    }

    /**
     * Same stacking as presentControllerFullUI but with no margins, so the view covers the whole
     * parent; showWebView uses it.
     */
    public void presentControllerFullUIWithoutMargin(final ViewController controller)
    {
        int count = controllers.size();
        int last = count - 1;
        if ( last >= 0)
        {
            ViewController currentViewController = controllers.get(last);
            View currentView = currentViewController.getView();
            currentView.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(),0);
        }

        View view = controller.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(view, params);


        controllers.add(controller);
    }

    /**
     * Pops the top controller and shows the one beneath it. For example, with 2 controllers, index
     * 1 is removed and index 0 becomes visible again. With 1 controller, it is removed and the
     * activity closes. With 0, nothing is removed and close still runs.
     */
    public void dismissController()
    {
        int count = controllers.size();
        int last = count - 1;
        if ( last >= 0)
        {
            ViewController cc = controllers.get(last);
            View view  = cc.getView();

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike the present methods, this path checks that the input method manager is
            // present before hiding the keyboard.
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }

            MainActivity.currentActivity.removeView(view);
            controllers.remove(last);
        }

        // After the removal, last now points at the new top. It goes negative when the stack was
        // emptied or was already empty.
        last = last - 1;
        if (last >= 0)
        {
            ViewController cc = controllers.get(last);
            View view = cc.getView();
            view.setVisibility(View.VISIBLE);
        }

        // Once no controller remains, the host activity has nothing to show, so it is closed.
        if (last < 0)
        {
            GTSDK.shared.close();
        }
    }

    /**
     * Returns the top of the stack, or null when the stack is empty.
     */
    public ViewController  currentViewController()
    {
        int count = controllers.size();
        int last = count - 1;
        if ( last >= 0)
        {
            ViewController cc = controllers.get(last);
            return cc;
        }

        return null;
    }

    /**
     * Both HUD methods forward to MainActivity and do nothing when no host activity exists. close
     * calls hideHud before finishing.
     */
    public void showHub()
    {
        if (MainActivity.currentActivity == null)
        {
            return;
        }

        MainActivity.currentActivity.showHub();
    }

    public void hideHud()
    {
        if (MainActivity.currentActivity == null)
        {
            return;
        }

        MainActivity.currentActivity.hideHub();
    }

    /**
     * Setup order matters. Utils.setActivity comes first because later helpers read
     * Utils.getActivity. gameInfo must be loaded before AppsFlyer, Utils.setupData and
     * sendLogOpenApp use it. INIT has already set GTSDK.shared, which sendLogOpenApp and AIHelp
     * setup read.
     */
    public void initMember(Activity activity)
    {
        Utils.setActivity(activity);
        Log.setup();
        activity.getApplication().registerActivityLifecycleCallbacks(activityProvider);

        controllers = new ArrayList<ViewController>();

        // The game's static configuration comes from the bundled GTSDK.json asset and is parsed
        // into GameInfo.
        JSONObject gameConfig = Utils.assetReadJson("GTSDK.json");
        GTSDK.this.gameInfo = new GameInfo(gameConfig.toString());

        Utils.printLog(this.gameInfo.toString());

        // AppsFlyer starts with the dev key from GameInfo.
        AppsFlyerLib.getInstance().init(this.gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity.getApplication());

        // Debug logging for AppsFlyer, and for AIHelp and Facebook when their classes are on the
        // classpath, is turned on only when SDK logging is enabled.
        if (Log.IS_LOG_ENABLE)
        {
            AppsFlyerLib.getInstance().setDebugLog(true);


            if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                // Enable AIHelp debug logging feature.
                net.aihelp.init.AIHelpSupport.enableLogging(true);
            }

            if (Utils.isClass("com.facebook.FacebookSdk")) {
                // Enable Facebook debug logging feature.
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        }
        AppsFlyerLib.getInstance().init(this.gameInfo.appsFlyerDevKey, null, activity.getApplicationContext());

        // Logs an "installation" event whose value is the game ID.
        Map<String, Object> logInstallMap = new HashMap<>();
        logInstallMap.put("installation", this.gameInfo.gameID);
        AppsFlyerLib.getInstance().logEvent(activity, "installation", logInstallMap);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        this.density = metrics.density;

        // Facebook is initialized only when its SDK class is present, so builds without it still
        // run.
        if (Utils.isClass("com.facebook.FacebookSdk")) {
            FacebookSdk.sdkInitialize(activity);
        }

        Utils.setupData(this.gameInfo);

        VersionControl.START(activity);

        GTSocialManager.INIT(activity);
        GTPaymentManager.init();
        GTAnalytics.init(activity);

        sendLogOpenApp(activity);

        FirebaseApp.initializeApp(activity);

        // Language priority: the language saved under USER_LANGUAGE, then the one derived from IP,
        // then the device locale converted by Utils.
        String language = Utils.loadString("USER_LANGUAGE");
        if (!TextUtils.isEmpty(language)) {
            LocaleHelper.saveLanguage(Utils.getActivity(), language);
        } else {
            String ipLanguage = Utils.getIPLanguage();

            if (TextUtils.isEmpty(ipLanguage)) {
                ipLanguage = Utils.convertDisplayLanguage(Locale.getDefault());
            }
            LocaleHelper.saveLanguage(Utils.getActivity(), ipLanguage);
        }

        // The thread only creates the config timer. The network calls and pings then run on that
        // timer's thread and on the per-target timers.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GTSDK.this.ping();
            }
        });
        thread.start();

        // Created with the launching activity and then observed on the process-wide lifecycle.
        gtLifecycleListener = new GTLifecycleListener(activity);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

        // Config remote
        try {
            // Remote config is set up through reflection so the SDK works without that dependency.
            // Any failure is swallowed, and remoteConfig may then stay null, which fetchConfig
            // handles.
            Class<?> remoteConfigClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");

            Method getInstanceMethod = remoteConfigClass.getMethod("getInstance");

            remoteConfig = getInstanceMethod.invoke(null);

            Class<?> remoteConfigSettingsClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> builderClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");

            Constructor<?> constructor = builderClass.getDeclaredConstructor();
            Object builder = constructor.newInstance();

            Method setInterval = builderClass.getDeclaredMethod("setMinimumFetchIntervalInSeconds", long.class);
            Method buildMethod = builderClass.getDeclaredMethod("build");

            // A minimum fetch interval of 0 means every fetchConfig call may go to the network
            // instead of using a cached result.
            setInterval.invoke(builder, 0);

            Object remoteConfigSettings = buildMethod.invoke(builder);

            Method setConfigSettingsAsyncMethod = remoteConfigClass.getMethod("setConfigSettingsAsync", remoteConfigSettingsClass);
            setConfigSettingsAsyncMethod.invoke(remoteConfig, remoteConfigSettings);

        } catch (Exception e) {

        }

        // AIHelper
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            // AIHelp language: the saved user language, then the country language from the stored
            // RESPONSEIP model, and "en" if neither exists. The result is then mapped to AIHelp's
            // own language code.
            String aiHelpLanguage = Utils.loadString("USER_LANGUAGE");
            if (TextUtils.isEmpty(aiHelpLanguage)) {
                IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
                if (ipInfo != null) {
                    aiHelpLanguage = Utils.convertLanguage(ipInfo.country_language);
                } else {
                    aiHelpLanguage = "en";
                }
            }
            aiHelpLanguage = Utils.convertAIHelpLanguage(aiHelpLanguage);
            // The app key, domain and app ID all come from GameInfo; validateAIHelp later requires
            // all three to be non-empty.
            AIHelpSupport.init(activity, GTSDK.shared.gameInfo.aiHelpAppKey, GTSDK.shared.gameInfo.aiHelpDomain, GTSDK.shared.gameInfo.aiHelpAppId, aiHelpLanguage);
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized() {

                    if (Log.IS_LOG_ENABLE) {
                        AIHelpSupport.enableLogging(true);
                    }

                    //Here the SDK is initialized, you can make some operations after this time immediately.
                    Utils.printLog("AI Helper is prepared now.");
                }
            });
        }

        // When Firebase instance IDs are available, the push token is stored on the device and
        // also handed to AppsFlyer for uninstall tracking.
        if (Utils.isClass("com.google.firebase.iid.FirebaseInstanceId")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    android.util.Log.d("GTSDK", "Device Token received");
                    Utils.saveDeviceToken(Utils.getActivity(), newToken);

                    AppsFlyerLib.getInstance().updateServerUninstallToken(Utils.getActivity(), newToken);

                }
            });
        }

    }

    /**
     * Creates a fresh Timer and runs the first config fetch right away (delay 0). Each fetch then
     * schedules the next one on this same timer.
     */
    private void ping()
    {
        getConfigTimer = new Timer();
        getConfigTimer.schedule(new GetConfigProcessTimer(), 0);
    }


    /**
     * Pings one target and reports the result, then reschedules itself on the same per-target
     * Timer after period milliseconds. It keeps doing so until a config refresh removes that Timer
     * from timerTasks.
     */
    class PingProcessTimer extends TimerTask {

        private PingInfo pingInfo;
        private  Timer task;
        public PingProcessTimer(PingInfo info, Timer task)
        {
            pingInfo = info;
            this.task = task;
        }
        @Override
        public void run() {
            // An invalid host ends this target's loop with no ping and no reschedule, until a
            // later config fetch starts new timers.
            if (!isValidPingHost(pingInfo.mName)) {
                Log.d("GTSDK_LOG", "invalid ping host");
                return;
            }
            // For example, packet 4 and packetSize 56 on host a.b give "ping -c 4 -s 56 -W 100
            // a.b", with -W 100 passed as is.
            String cmd = "ping -c " + pingInfo.packet + " -s " + pingInfo.packetSize + " -W 100 " + pingInfo.mName;
            String resultStr = Utils.executeCmd(cmd);
            Log.d("GTSDK_LOG", "ping output:" + resultStr);

            PingParser parser = new PingParser();
            // The raw ping output is parsed into JSON and pushed together with the target, so the
            // server receives structured results.
            JSONObject root = parser.parse(resultStr);
            latencyTracking(root, pingInfo);

            // The membership check runs under the same lock used when the config refresh cancels
            // and clears timers, so a Timer already cancelled is not scheduled again, which Timer
            // would reject.
            synchronized (timerTasks) {
                if (timerTasks.contains(task) == true) {
                    task.schedule(new PingProcessTimer(pingInfo,task), pingInfo.period);
                }
            }
        }
    }


    /**
     * Fetches the ping targets for this game ID. On success it cancels all running ping timers,
     * schedules the next fetch and starts a new Timer for each target whose ping flag is 1. On
     * failure it only schedules a retry after the current reloadTime.
     */
    class GetConfigProcessTimer extends TimerTask {

        @Override
        public void run() {

            String url = CHECK_LATENCY_URL + "/config/v2/get";

            Map<String, String> dictHeader = new HashMap<String, String>();
            dictHeader.put("Authorization", CHECK_LATENCY_KEY);


            Map<String, String> dictParams = new HashMap<String, String>();
            dictParams.put("code", GTSDK.shared.gameInfo.gameID);

            Request.postHeaderRawJSON(url, dictHeader, dictParams, new RequestListener() {
                @Override
                public void success(JSONObject dict) {

                    // Cancelling under the lock and then clearing the list stops every old target
                    // loop before the new targets start.
                    synchronized (timerTasks) {
                        for (int i = 0; i < timerTasks.size(); i++) {
                            if (timerTasks.get(i) != null) {
                                timerTasks.get(i).cancel();
                                timerTasks.get(i).purge();

                            }
                        }

                        timerTasks.clear();
                    }

                    int total = dict.optInt("total");
                    // When the response has no reload_time, the 10-minute default is used. For
                    // example, 600 seconds becomes a 600000 ms delay.
                    reloadTime = dict.optLong("reload_time", DEFAULT_GET_CONFIG_TIME);
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);

                    JSONArray targets = dict.optJSONArray("target");
                    if (targets != null) {

                        for (int i = 0; i < targets.length(); i++) {
                            PingInfo pingInfo = new PingInfo();
                            JSONObject obj = targets.optJSONObject(i);
                            if (obj != null) {
                                pingInfo.mID = obj.optInt("id");
                                pingInfo.mName = obj.optString("name");
                                pingInfo.period = obj.optLong("period");
                                // The server gives the period in seconds and Timer needs
                                // milliseconds. For example, 30 becomes 30000.
                                pingInfo.period *= 1000;
                                pingInfo.packetSize = obj.optInt("packet_size");
                                pingInfo.packet = obj.optInt("packet");
                                pingInfo.ping = obj.optInt("ping");

                                // Only targets with ping equal to 1 get a Timer; any other value
                                // skips the target.
                                if (pingInfo.ping == 1) {
                                    Timer task = new Timer();
                                    task.schedule(new PingProcessTimer(pingInfo, task), 0);
                                    timerTasks.add(task);
                                }

                            }
                        }
                    }
                }

                @Override
                public void fail(Error error) {
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);
                    Log.d("GTSDK_LOG",error.getMessage());
                }
            });
        }
    }

    /**
     * Posts one ping result: the game ID, a timestamp, reply set to "1", the parsed result as a
     * JSON string and the host. The response, or the error, is only logged.
     */
    private void latencyTracking(JSONObject root, PingInfo pingInfo)
    {

        String url = CHECK_LATENCY_URL + "/latency_tracking/v2/push";

        Map<String, String> dictHeader = new HashMap<String, String>();
        dictHeader.put("Authorization", CHECK_LATENCY_KEY);


        Map<String, String> dictParams = new HashMap<String, String>();
        dictParams.put("code", GTSDK.shared.gameInfo.gameID);
        dictParams.put("ping_time", Utils.getTimeStamp());
        dictParams.put("reply", "1");
        dictParams.put("ping_result", root.toString());
        dictParams.put("ping_host", pingInfo.mName);

        Request.postHeaderRawJSON(url, dictHeader, dictParams, new RequestListener() {
            @Override
            public void success(JSONObject dict) {
                Log.d("GTSDK_LOG",dict.toString());



            }

            @Override
            public void fail(Error error) {
                Log.d("GTSDK_LOG",error.getMessage());
            }
        });
    }

    /**
     * Sends an open-app log with device, OS, SDK and game details. The advertising ID falls back
     * from Utils.getAdID to the stored GAID and then to an empty string.
     */
    private void sendLogOpenApp(final Activity activity) {
        String adID = Utils.getAdID();
        String fcm = Utils.loadDeviceToken();

        if (TextUtils.isEmpty(adID)) {
            if (!TextUtils.isEmpty(Utils.loadString("GAID"))) {
                adID = Utils.loadString("GAID");
            } else {
                adID = "";
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", fcm);
        params.put("do", "Log.writeLogOpenApp");
        params.put("os", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("advertising_id", adID);
        params.put("sdk_version", GTSDK.getVersion());
        params.put("device_os", "android");
        params.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        params.put("package_name", activity.getPackageName());
        // The same IID value fills both iid and device_id, and idfv is always sent empty.
        params.put("iid", DeviceUtil.getIID(activity));
        params.put("device_id", DeviceUtil.getIID(activity));
        params.put("idfv", "");
        params.put("idfa", Utils.getAdvertisingID());

        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        // A missing AppsFlyer UID is sent as an empty string, so the key is always present.
        if (appsFlyerId == null) {
            params.put("appFlyer_id", "");
        } else {
            params.put("appFlyer_id", appsFlyerId);
        }

        Request.sendLog("/", params, new RequestListener() {
            @Override
            public void success(JSONObject dict) {
                Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
            }

            @Override
            public void fail(Error error) {
                Utils.printLog(error.getMessage());
            }
        });
    }

    /**
     * Opens the host activity and, once it is ready, pushes a full-screen page controller for the
     * URL. When the page completes, pageListener is told first and then the activity closes.
     * Errors from the page do not reach pageListener.
     */
    public static void showPage(Activity act, final String url, final ShowPageListener pageListener)
    {
        Utils.setActivity(act);

        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady()
            {
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(R.layout.usernotificationview, url, new UserNotificationListener() {
                    @Override
                    public void onError(Error error)
                    {

                    }

                    @Override
                    public void onComplete()
                    {
                        pageListener.onComplete();

                        GTSDK.shared.close();
                    }
                });

                GTSDK.shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    /**
     * Same flow as showPage, but it uses the new-notification layout and the margin-free
     * full-screen placement.
     */
    public static void showWebView(Activity act, final String url, final ShowPageListener pageListener)
    {
        Utils.setActivity(act);

        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady()
            {
                UserNewNotificationViewController userNotificationViewController = new UserNewNotificationViewController(R.layout.user_new_notification_view, url, new UserNotificationListener() {
                    @Override
                    public void onError(Error error)
                    {

                    }

                    @Override
                    public void onComplete()
                    {
                        pageListener.onComplete();

                        GTSDK.shared.close();
                    }
                });

                GTSDK.shared.presentControllerFullUIWithoutMargin(userNotificationViewController);
            }
        });
    }

    /**
     * Needs a logged-in user; without one it reports the please_signin string through onError and
     * opens nothing. Every query value is passed through Uri.encode, so role names or content with
     * spaces or ampersands cannot break the URL.
     */
    public static void showCustomerSuppport(final Activity act, final CustomerSupportInfo customerSupportInfo, final CustomerSupportListener supportListener)
    {
        final UserInfo userInfo = currentUserInfo();
        if (userInfo != null)
        {
            Utils.setActivity(act);

            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady()
                {
                    // accType joins the login type name and the login country with an underscore,
                    // and the same value also feeds the signature.
                    String accType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.country_login;
                    String timestamp = Utils.getTimeStamp();
                    String lang = Utils.getCsLanguage();
                    // The signature is built from the user ID, accType and timestamp, in that
                    // order, and the same timestamp goes into ts.
                    String sig = nH.lookupArray(new String[]{userInfo.userId, accType, timestamp});

                    String url = Utils.getRootURL() + "/?do=Cskh.show&token=" + Uri.encode(Utils.loadDeviceToken()) +
                            "&accType=" + Uri.encode(accType) + "&userId=" + Uri.encode(userInfo.userId) + "&os=android&packageName=" + Uri.encode(Utils.getActivity().getApplicationContext().getPackageName()) + "&deviceId=" + Uri.encode(Utils.getDeviceID()) +
                            "&rolename=" + Uri.encode(customerSupportInfo.getRoleName()) + "&level=" + Uri.encode(customerSupportInfo.getLevel()) + "&guild=" + Uri.encode(customerSupportInfo.getGuild()) + "&content=" + Uri.encode(customerSupportInfo.getContent()) +
                            "&serverid=" + Uri.encode(customerSupportInfo.getServerId()) + "&sig=" + Uri.encode(sig) + "&ts=" + Uri.encode(timestamp) + "&gameID=" + Uri.encode(GTSDK.shared.gameInfo.gameID) + "&lang=" + Uri.encode(lang) + "&country_login=" + Uri.encode(GTSDK.shared.gameInfo.country.country_login);


                    Log.d("GTSDK_LOG",url);

                    UserNotificationViewController chatViewController = new UserNotificationViewController(R.layout.usernotificationview, url, new UserNotificationListener() {
                        @Override
                        public void onError(Error error)
                        {

                        }

                        @Override
                        public void onComplete()
                        {
                            supportListener.onComplete();
                            GTSDK.shared.close();
                        }
                    });

                    GTSDK.shared.presentControllerFullUI(chatViewController);
                }
            });
        } else {
            supportListener.onError(new Error(act.getString(R.string.please_signin)));
        }
    }

    /**
     * Needs a logged-in user, as customer support does, and otherwise reports please_signin
     * through onError. This URL carries roleID but no lang, content or country_login.
     */
    public static void showUserNotification(Activity act, final UserNotificationInfo userNotificationInfo, final UserNotificationListener userNotificationListener) {
        final UserInfo userInfo = currentUserInfo();
        if (currentUserInfo() != null) {
            Utils.setActivity(act);

            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady()
                {
                    String accType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.country_login;
                    String timestamp = Utils.getTimeStamp();

                    // Each part ends with "#", the game ID is also prefixed with "#", and the
                    // game's secret key comes last with no separator. Changing the order or
                    // separators changes the signature.
                    String sig = nH.lookupArray(new String[]{"#" + GTSDK.shared.gameInfo.gameID + "#", userNotificationInfo.getRoleName() + "#", userNotificationInfo.getLevel() + "#", userNotificationInfo.getGuild() + "#", userNotificationInfo.getServerId() + "#", userInfo.userId + "#", accType + "#", GTSDK.shared.gameInfo.country.country_login + "#",userNotificationInfo.getRoleId() + "#", GTSDK.shared.gameInfo.secrectKey});

                    String url = Utils.getRootURL() + "/?do=WebView.show&token=" + Uri.encode(Utils.loadDeviceToken()) +
                            "&accType=" + Uri.encode(accType) + "&userId=" + Uri.encode(userInfo.userId) + "&os=android&packageName=" + Uri.encode(Utils.getActivity().getPackageName()) + "&deviceId=" + Uri.encode(Utils.getDeviceID()) +
                            "&rolename=" + Uri.encode(userNotificationInfo.getRoleName()) + "&level=" + Uri.encode(userNotificationInfo.getLevel()) + "&guild=" + Uri.encode(userNotificationInfo.getGuild()) + "&roleID=" + Uri.encode(userNotificationInfo.getRoleId()) +
                            "&serverid=" + Uri.encode(userNotificationInfo.getServerId()) + "&sig=" + Uri.encode(sig) + "&ts=" + Uri.encode(timestamp) + "&gameID=" + Uri.encode(GTSDK.shared.gameInfo.gameID);


                    UserNotificationViewController chatViewController = new UserNotificationViewController(R.layout.usernotificationview, url, new UserNotificationListener() {
                        @Override
                        public void onError(Error error)
                        {

                        }

                        @Override
                        public void onComplete()
                        {
                            userNotificationListener.onComplete();
                            GTSDK.shared.close();
                        }
                    });

                    GTSDK.shared.presentControllerFullUI(chatViewController);
                }
            });
        } else {
            userNotificationListener.onError(new Error(act.getString(R.string.please_signin)));

        }
    }

    /**
     * Copies each map entry into a JSONObject and sends it through GTAnalytics. If a put throws
     * JSONException, the stack trace is printed and nothing is sent.
     */
    public static void sendLog (HashMap<String, String> hashMap) {
        ArrayList<String> keysList = new ArrayList<>(hashMap.keySet());
        JSONObject jsonData = new JSONObject();
        try {
            for ( String key : keysList) {
                jsonData.put(key, hashMap.get(key));
            }
            GTAnalytics.getInstance().sendLogDPSDK(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above, it asks for the in-app review flow. On older versions it opens the
     * store's market URI, and if no activity can handle that, the https store page instead.
     */
    public static void rating(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rateInApp(activity);
        } else {
            try {
                activity.startActivity(rateIntentForUrl(activity,"market://details"));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(rateIntentForUrl(activity,"https://play.google.com/store/apps/details"));
            }
        }
    }

    /**
     * Requests review info, then launches the review flow with it. The outcome is only logged,
     * because the review API does not say whether a review was left.
     */
    private static void rateInApp(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            android.util.Log.d("GTSDK_LOG", "task done");
                        }
                    });
                } else {
                    // There was some problem, log or handle the error code.
                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                }
            }
        });
    }

    private static Intent rateIntentForUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Stores one GameUser for the current user, replacing any earlier one. It does nothing when no
     * user exists or the user ID is empty.
     */
    public static void setUserGame(String serverID, String roleID) {
        UserInfo userInfo = currentUserInfo();
        if (userInfo == null)
        {
            return;
        }

        if (TextUtils.isEmpty(currentUserInfo().userId))
        {
            return;
        }

        String userID = currentUserInfo().userId;

        GameUser gameUser = new GameUser(userID, serverID, roleID);
        Utils.saveString(new Gson().toJson(gameUser), USER_GAME_KEY);

    }

    /**
     * Returns null when nothing is stored; otherwise it rebuilds the GameUser from the JSON that
     * setUserGame wrote.
     */
    public static GameUser getUserGame() {
        String string = Utils.loadString(USER_GAME_KEY);
        if (TextUtils.isEmpty(string))
            return null;

        return new Gson().fromJson(string, GameUser.class);
    }

    /**
     * Type 1 picks the free adapter and type 2 the private one. Any other value, including a
     * missing type read as 0, falls back to the base TranslateAdapter.
     */
    public static void setupTranslateAdapter(JSONObject jsonObject) {
        int transalteType = jsonObject.optInt("type", 0);

        switch (transalteType) {
            case 1:
                translateAdapter = new FreeTranslateAdapter(jsonObject);
                break;

            case 2: {
                translateAdapter = new PrivateTranslateAdapter(jsonObject);

                break;
            }

            default: {
                translateAdapter = new TranslateAdapter(jsonObject);

                break;
            }
        }
    }

    /**
     * With no adapter set, the callback receives the original text at once. An empty language is
     * replaced by the current app language. When the adapter asks for tracking, a Translate event
     * is logged before translating.
     */
    public static void translate(String text, String language, TranslateCallback translateCallback) {

        if (translateAdapter != null) {
            if (TextUtils.isEmpty(language))
                language = Utils.getCurrentLanguage();

            if (translateAdapter.getTrackLog()) {
                HashMap<String, String> log = new HashMap<>();

                log.put("EventType", "Translate");
                log.put("TranslateLanguage", language);
                log.put("TranslateType", translateAdapter.getType());

                GTSDK.sendLog(log);
            }

            translateAdapter.translate(text, language, translateCallback);
        } else {
            translateCallback.onComplete(text);
        }
    }

    /**
     * If no current language is known, the text is returned unchanged and the adapter is never
     * called.
     */
    public static void translate(String text, TranslateCallback translateCallback) {
        String language = Utils.getCurrentLanguage();

        if (!TextUtils.isEmpty(language)) {

            GTSDK.translate(text, language, translateCallback);
        } else {
            translateCallback.onComplete(text);
        }
    }

    /**
     * This and the next three wrappers only pick a standard AppsFlyer event name; the shared
     * parameters are added by appsflyerCustomEvent.
     */
    public static void appsflyerEventLogin(Activity act, Map<String, Object> eventValues) {
        GTSDK.appsflyerCustomEvent(act, "af_login", eventValues);
    }

    public static void appsflyerEventCompleteRegistration(Activity act, Map<String, Object> eventValues) {
        GTSDK.appsflyerCustomEvent(act, "af_complete_registration", eventValues);
    }

    public static void appsflyerEventLevelAchieved(Activity act, Map<String, Object> eventValues) {
        GTSDK.appsflyerCustomEvent(act, "af_level_achieved", eventValues);
    }

    public static void appsflyerEventTutorialCompletion(Activity act, Map<String, Object> eventValues) {
        GTSDK.appsflyerCustomEvent(act, "af_tutorial_completion", eventValues);
    }

    /**
     * The caller's map is changed in place by customAppsflyerParams and is the same map passed to
     * logEvent.
     */
    public static void appsflyerCustomEvent(Activity act, String appsflyerEventType, Map<String, Object> eventValues) {
        Map<String, Object> newEventValues = GTSDK.customAppsflyerParams(eventValues);
        AppsFlyerLib.getInstance().logEvent(act, appsflyerEventType, newEventValues);
    }


    /**
     * Adds the user ID and login code type, or empty strings when no user is logged in. It adds
     * country fields only when GameInfo has a country, and game version only when GameInfo exists.
     * The SDK version is always added.
     */
    private static Map<String, Object> customAppsflyerParams(Map<String, Object> eventValues) {
        if (GTSDK.currentUserInfo() != null) {
            eventValues.put("vng_ge_user_id", GTSDK.currentUserInfo().userId);
            eventValues.put("vng_ge_user_type", GTSDK.currentUserInfo().getLoginCodeType());
        } else {
            eventValues.put("vng_ge_user_id", "");
            eventValues.put("vng_ge_user_type", "");
        }

        if (GTSDK.shared != null) {
            if (GTSDK.shared.gameInfo != null) {
                if (GTSDK.shared.gameInfo.country != null) {
                    eventValues.put("vng_ge_country", GTSDK.shared.gameInfo.country.name);
                    eventValues.put("vng_ge_country_login", GTSDK.shared.gameInfo.country.country_login);
                    eventValues.put("vng_ge_country_code", GTSDK.shared.gameInfo.country.country_code);
                }

                eventValues.put("vng_ge_game_version",GTSDK.shared.gameInfo.gameVersion);
            }
        }

        eventValues.put("vng_ge_sdk_version", GTSDK.getVersion());

        return eventValues;
    }

    /**
     * After validateAIHelp passes, it builds AIHelp custom data from a copy of data plus role,
     * server, login type, timestamp and signature. If parsing data throws JSONException, an empty
     * object is sent instead.
     */
    public static void setAIHelpUser(Activity activity, String roleId, String roleName, String serverId, String tags, JSONObject data) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {

            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            String userId = GTSDK.currentUserInfo().userId;
            String provider = UserInfo.stringType(GTSDK.currentUserInfo().type);
            String timeStamp = Utils.getTimeStamp();
            // The signature covers the app key, provider, timestamp and user ID, and the same
            // timestamp and provider are written into customData.
            String sig = AI.getAIHelpSig(new String[]{GTSDK.shared.gameInfo.aiHelpAppKey, provider, timeStamp, userId});

            JSONObject customData = null;
            try {
                customData = new JSONObject(data.toString());
                customData.put("roleID", roleId);
                customData.put("roleName", roleName);
                customData.put("serverID", serverId);

                customData.put("userProfileLoginType", provider);
                customData.put("userProfileTimestamp", timeStamp);
                customData.put("userProfileSig", sig);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (customData == null)
                customData = new JSONObject();

            // Set current user to AIHelp
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(userId)
                    .setUserTags(tags)
                    .setUserName(GTSDK.currentUserInfo().displayName)
                    .setCustomData(customData.toString())
                    .build());
        }
    }

    /**
     * Picks the bot or human support intent from the flag and opens a conversation with only that
     * setting.
     */
    @Deprecated
    public static void showAIHelpConversationWithBotEnable(Activity activity, boolean isBotEnable) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            ConversationConfig.Builder builder = new ConversationConfig.Builder();

            if (isBotEnable) {
                builder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
            } else {
                builder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
            }

            AIHelpSupport.showConversation(builder.build());

        }
    }

    /**
     * This method and the FAQ and operation overloads that take SDK model configs unwrap them with
     * getConfig. They run only when AIHelp is present and validateAIHelp passes.
     */
    public static void showAIHelpConversation(Activity activity, vng.com.gtsdk.core.model.aiHelp.ConversationConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            AIHelpSupport.showConversation(config.getConfig());
        }
    }

    /**
     * Shows every FAQ section with the conversation entry point set to NEVER.
     */
    @Deprecated
    public static void showFAQ(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            FaqConfig faqConfig = new FaqConfig.Builder()
                    .setShowConversationMoment(ShowConversationMoment.NEVER)
                    .build();

            AIHelpSupport.showAllFAQSections(faqConfig);
        }
    }

    public static void showAllFAQSections(Activity activity, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            AIHelpSupport.showAllFAQSections(faqConfig.getConfig());
        }
    }

    public static void showFAQSection(Activity activity, String sectionId, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            AIHelpSupport.showFAQSection(sectionId, faqConfig.getConfig());
        }
    }

    public static void showSingleFAQ(Activity activity, String faqId, vng.com.gtsdk.core.model.aiHelp.FaqConfig faqConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            AIHelpSupport.showSingleFAQ(faqId, faqConfig.getConfig());
        }
    }

    /**
     * Opens the operation page titled "Support". The human-support button is always shown on the
     * bot page, and Integer.MAX_VALUE is passed as the selected index.
     */
    @Deprecated
    public static void showOperation(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            ConversationConfig conversationConfig = new ConversationConfig.Builder()
                    .setAlwaysShowHumanSupportButtonInBotPage(true)
                    .build();

            OperationConfig operationConfig = new OperationConfig.Builder()
                    .setConversationTitle("Support")
                    .setSelectIndex(Integer.MAX_VALUE)
                    .setConversationConfig(conversationConfig)
                    .build();

            AIHelpSupport.showOperation(operationConfig);
        }
    }

    public static void showOperation(Activity activity, vng.com.gtsdk.core.model.aiHelp.OperationConfig operationConfig) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (!GTSDK.validateAIHelp(activity)) {
                return;
            }

            AIHelpSupport.showOperation(operationConfig.getConfig());
        }
    }

    /**
     * Points Utils at the given activity so any alert appears there, then checks in order the
     * instance, GameInfo, the three AIHelp settings, the user and a non-empty user ID. The first
     * failure shows an alert and returns false.
     */
    private static boolean validateAIHelp(Activity act) {
        Utils.setActivity(act);

        String title = Utils.getString(R.string.notice);
        String ok = Utils.getString(R.string.ok);

        if (GTSDK.shared == null) {
            Utils.showAlert(title, Utils.getString(R.string.missing_sdk_param), ok, null);
            return false;
        }

        if (GTSDK.shared.gameInfo == null) {
            Utils.showAlert(title, Utils.getString(R.string.missing_sdk_param), ok, null);
            return false;
        }

        if (TextUtils.isEmpty(GTSDK.shared.gameInfo.aiHelpAppId) || TextUtils.isEmpty(GTSDK.shared.gameInfo.aiHelpAppKey) || TextUtils.isEmpty(GTSDK.shared.gameInfo.aiHelpDomain)) {
            Utils.showAlert(title, Utils.getString(R.string.missing_sdk_param), ok, null);
            return false;
        }

        if (GTSDK.currentUserInfo() == null) {
            Utils.showAlert(title, Utils.getString(R.string.missing_ai_help_paramas), ok, null);
            return false;
        }

        if (TextUtils.isEmpty(GTSDK.currentUserInfo().userId)) {
            Utils.showAlert(title, Utils.getString(R.string.missing_ai_help_paramas), ok, null);
            return false;
        }

        return true;
    }

    /**
     * The version string sent in the open-app log and added to every AppsFlyer event by
     * customAppsflyerParams.
     */
    public static String getVersion() {
        return "2.3.35";
    }

    /**
     * On API 23 and above, INIT hands this listener to PermissionActivity; below that it is
     * completed directly. Nothing in this class calls onFail.
     */
    public interface GTSDKListener {
        void onComplete();

        void onFail(int code, String message);
    }

    /**
     * Receives either the translated text or, when no adapter or language is available, the
     * original text.
     */
    public interface TranslateCallback {
        void onComplete(String res);
    }
}
