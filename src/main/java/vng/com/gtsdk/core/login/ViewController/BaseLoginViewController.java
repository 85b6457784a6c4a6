/*
 * Drives the SDK login screen from start to result: it resolves the player's country (from a
 * cached IPInfo or a FilterIP request), fixes the UI language, loads the bootstrap config, then
 * builds one login button per configured channel or goes straight to a preset direct-login
 * channel. A chosen channel is handed to a LoginAdapter created by reflection, which reports back
 * through the LoginListener methods here. Both the IP result ("RESPONSEIP") and the bootstrap
 * response ("BOOTSTRAP") are cached through Utils, and a cached bootstrap is reused when the
 * network call fails. The screen stays hidden until initUI makes it visible. Login success and
 * failure are also reported to the backend log and to AppsFlyer.
 */
package vng.com.gtsdk.core.login.ViewController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTInstallation;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.AutoLoginViewType;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.ILoginViewType;
import vng.com.gtsdk.core.login.ShowFormLoginViewType;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * Acts as the click handler for every button it creates, as the LoginListener passed to each
 * adapter, and as the warning-dialog listener of that adapter.
 */
public class BaseLoginViewController extends ViewController implements View.OnClickListener, LoginListener, WarningLoginDialogListener {
    /**
     * Receives the final login result; handleLoginSuccess and handleLoginFail call it without a
     * null check, so it must be set before a login can finish.
     */
    public LoginListener listener;

    /**
     * Replaced on every login attempt, so only the adapter of the latest attempt is kept.
     */
    protected LoginAdapter loginAdapter;
    public Activity rootActivity;
    /**
     * Decides which login flow is reopened when updateLanguage has to restart the SDK; null is
     * treated like the show-form flow.
     */
    public ILoginViewType loginViewType;

    public boolean isShowFullUI = false;
    /**
     * Static and shared by every controller instance; getLoginInfo reads it to turn a channel code
     * into its LoginInfo, and stays empty-handed while it is null.
     */
    public static LoginInfo[] s_loginChannels;

    protected BootInfo bootInfo;
    /**
     * Maximum automatic retries for the bootstrap request before the user is asked to retry.
     */
    private int BOOTSTRAP_REQUEST_TIMES = 3;
    /**
     * Maximum automatic retries for the FilterIP request before the user is asked to retry.
     */
    private int FILTER_IP_REQUEST_TIMES = 3;
    private int requestBootstrapTimes = 0;
    private int requestFilterIPTimes = 0;

    // For Direct Login
    public LoginInfo loginInfo = null;

    /**
     * Returns the first channel whose type matches ignoring case, so "fb" and "FB" find the same
     * entry; returns null when the channel list is not set or nothing matches.
     */
    protected LoginInfo getLoginInfo(String _login_type) {
        if (s_loginChannels != null) {
            for (LoginInfo loginInfo : s_loginChannels) {
                if (loginInfo.type.compareToIgnoreCase(_login_type) == 0) {
                    return loginInfo;
                }
            }
        }

        return null;
    }

    /**
     * Clears the stored user-game key before building the controller, then instantiates the named
     * class through its public no-argument constructor; the class must extend
     * BaseLoginViewController or the cast fails. If Utils.throwException returns instead of
     * throwing, the result is null.
     */
    public static BaseLoginViewController create(String className) {
        Utils.removeString(GTSDK.USER_GAME_KEY);

        BaseLoginViewController baseLoginViewController = null;

        try {
            Class<?> cls = Class.forName(className);

            Constructor<?> constructor = cls.getConstructor();

            constructor.setAccessible(true);
            baseLoginViewController = (BaseLoginViewController) constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }

        return baseLoginViewController;
    }

    public BaseLoginViewController() {
    }

    /**
     * The inflated view starts hidden; initUI shows it only once bootstrap, notice and ban checks
     * have passed.
     */
    public BaseLoginViewController(int layoutId) {
        super(layoutId);
        view.setVisibility(View.GONE);
    }

    /**
     * Fills the static texts and version label, and sets the language button's flag from the
     * current language in lower case, so "EN" and "en" both pick the same flag.
     */
    @Override
    protected void setupLocalizable() {
        TextView textView = view.findViewById(R.id.tv_message);
        textView.setText(vng.com.gtsdk.R.string.you_have_12_12_years_old_or_upper);

        textView = view.findViewById(R.id.linkfb);
        textView.setText(vng.com.gtsdk.R.string.please_select_form_login);

        textView = view.findViewById(R.id.versioncode);
        textView.setText(String.format("version: %s", GTSDK.getVersion()));

        ImageView imgSwitchLanguage = view.findViewById(R.id.img_switch_language);
        imgSwitchLanguage.setOnClickListener(this);
        imgSwitchLanguage.setImageResource(getCountryFlagImg(Utils.getCurrentLanguage().toLowerCase()));
    }

    /**
     * Every other view given this listener in this class is a GTLoginButton, which is why the
     * final branch casts without checking.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_support) {
            GTLoginManager.showSupportForm();
        } else if (view.getId() == R.id.img_switch_language) {
            Log.d("GTSDK", "Change language");
            // Picking a language stores it in both the locale helper and the "USER_LANGUAGE"
            // string, then closes the SDK and reopens the login form so the whole UI is rebuilt in
            // the new language.
            Utils.showChooseLanguageDialog(new Utils.DialogPickItem() {
                @Override
                public void onPicked(String lang) {
                    Log.d("GTSDK", lang);
                    LocaleHelper.saveLanguage(Utils.getActivity(), lang);
                    Utils.saveString(lang, "USER_LANGUAGE");
                    GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                        @Override
                        public void onSuccess() {
                            GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                        }
                    });
                    // AIHelp is only told about the new language when Utils.isClass reports its
                    // class is present.
                    if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                        AIHelpSupport.updateSDKLanguage(Utils.convertAIHelpLanguage(lang));
                    }
                }
            });

        } else {
            // LOGIN FB and APPLE
            GTLoginButton gtButton = (GTLoginButton) view;
            this.login(gtButton.loginInfo);
        }
    }

    /**
     * Only records the channel for a direct login; nothing starts here, because initUI later sees
     * loginInfo set and logs in with it instead of building buttons. An unsupported type is
     * reported through Utils.throwException and leaves loginInfo unchanged.
     */
    public void login(int type) {
        String login_type = UserInfo.stringType(type);
        LoginInfo loginInfo = this.getLoginInfo(login_type);
        if (loginInfo == null) {
            String strNotFound = login_type + " (" + type + ") login type does not support";
            Exception ex = new Exception(strNotFound);
            Utils.throwException(ex);
        } else {
            this.loginInfo = loginInfo;
        }
    }

    /**
     * Loads the adapter class named by loginInfo.adapter under the adapter package, so an adapter
     * value of "X" loads vng.com.gtsdk.login.adapter.X. rootActivity is given to the adapter
     * before it starts. A saved user of the same type has its session refreshed; otherwise a new
     * user is created. In both cases this controller gets the result.
     */
    protected void login(LoginInfo loginInfo) {
        String className = "vng.com.gtsdk.login.adapter." + loginInfo.adapter;
        Utils.printLog("LoginAdapter: " + className);
        loginAdapter = LoginAdapter.create(className);

        loginAdapter.rootActivity = rootActivity;

        UserInfo userInfo = UserInfo.loadUserWithType(loginInfo.intType);
        if (userInfo == null) {
            Utils.printLog("Create User");
            loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            loginAdapter.updateSession(userInfo, this);
        }
        loginAdapter.setWarningLoginDialogListener(this);
    }

    /**
     * The listener is called before the SDK closes, so it still runs while the login UI is up.
     */
    protected void handleLoginSuccess(final UserInfo userInfo) {
        this.listener.onSuccess(userInfo);
        GTSDK.shared.close();
    }

    protected void handleLoginFail(Error error) {
        this.listener.onFail(error);
        GTSDK.shared.close();
    }

    /**
     * The hub is shown first and hidden right away when a cached IPInfo exists; otherwise it stays
     * up until the FilterIP request answers.
     */
    protected void getCountry() {
        Utils.printLog("check IP");
        GTSDK.shared.showHub();

        IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
        if (ipInfo != null) {
            GTSDK.shared.hideHud();
            GTSDK.shared.gameInfo.country.name = ipInfo.country;
            GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
            GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;
            // Get config language form server config
            if (Utils.checkSupportLanguage(ipInfo.country_language)) {
                GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipInfo.country_language);
            } else {
                GTSDK.shared.gameInfo.language.Default = "en";
            }
            this.updateLanguage();
        } else {
            this.requestCountry();
        }
    }

    /**
     * Asks the server for the player's country and language and caches the answer under
     * "RESPONSEIP", so later calls to getCountry skip the network.
     */
    private void requestCountry() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("do", "FilterIP.active");
        params.put("os", "android");
        params.put("package_name", Utils.getActivity().getPackageName());
        params.put("network", "");
        params.put("pay_3", "");
        params.put("sdk_version", GTSDK.getVersion());

        RequestListener requestListener = new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                GTSDK.shared.hideHud();
                IPInfo ipInfo = new IPInfo(jsonObject);
                GTSDK.shared.gameInfo.country.name = ipInfo.country;
                GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
                GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;
                if (Utils.checkSupportLanguage(ipInfo.country_language)) {
                    GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipInfo.country_language);
                } else {
                    GTSDK.shared.gameInfo.language.Default = "en";
                }
                Utils.saveModel(ipInfo, "RESPONSEIP");
                BaseLoginViewController.this.updateLanguage();

                if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                    AIHelpSupport.updateSDKLanguage(Utils.convertAIHelpLanguage(GTSDK.shared.gameInfo.language.Default));
                }
            }

            // The counter goes 1, 2, 3 with an automatic retry each time, so the first round makes
            // one request plus three retries. On the fourth failure it is set to 1 and an alert is
            // shown; after "try again" the automatic retries happen at 2 and 3, and the alert
            // returns at 4.
            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                requestFilterIPTimes++;
                if (requestFilterIPTimes <= FILTER_IP_REQUEST_TIMES) {
                    Log.d("GTSDK_LOG", "requestCountry: " + requestFilterIPTimes);
                    requestCountry();
                } else {
                    requestFilterIPTimes = 1;
                    Utils.showAlert(Utils.getString(R.string.title_error),
                            error.getMessage(),
                            Utils.getString(R.string.gt_positive_button_try_again),
                            new GTDialog.GTDialogAction() {
                                @Override
                                public void handle() {
                                    requestCountry();
                                }
                            });
                }
            }
        };
        Request.post(Utils.getRootURL(), params, requestListener);
    }

    /**
     * When the saved locale differs from the current language, the new one is saved and the SDK is
     * closed and reopened in the same flow (form, auto or direct with its login type) so views
     * load in that language; bootstrap only continues when the two already match.
     */
    private void updateLanguage() {
        Activity activity = Utils.getActivity();
        String lang1 = LocaleHelper.getLanguage(activity);
        String lang2 = Utils.getCurrentLanguage();
        if (!lang2.equals(lang1)) { // update autoLogin
            LocaleHelper.saveLanguage(activity, lang2);
            GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                @Override
                public void onSuccess() {
                    if (loginViewType == null || loginViewType instanceof ShowFormLoginViewType) {
                        GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                    } else if (loginViewType instanceof AutoLoginViewType) {
                        GTLoginManager.autoLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                    } else if (loginViewType instanceof DirectLoginViewType) {
                        DirectLoginViewType type = (DirectLoginViewType) loginViewType;
                        GTLoginManager.directLogin(Utils.getActivity(), type.getLoginType(), GTLoginManager.shared.loginListener);
                    }
                }
            });
        } else
            this.getBootstrap();
    }

    /**
     * Protected entry point to the bootstrap step; it delegates straight to the private request.
     */
    protected void getBootstrap() {
        this.requestBootstrap();
    }

    /**
     * The setUpdateLoginChannel hook runs before every attempt, retries included. The request
     * carries the package name, the game version as sdk_version, and the country name resolved by
     * getCountry, so it depends on that step having run first.
     */
    private void requestBootstrap() {
        setUpdateLoginChannel();
        GTSDK.shared.showHub();

        String packageName = Utils.getActivity().getApplicationContext().getPackageName();
        Map<String, String> params = new HashMap<String, String>();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", packageName);
        params.put("sdk_version", GTSDK.shared.gameInfo.gameVersion);
        params.put("country", GTSDK.shared.gameInfo.country.name);

        //POST REQUEST
        RequestListener requestListener = new RequestListener() {
            @Override
            public void success(JSONObject response) {
                // The previous local_push update_time must be read before the new response
                // overwrites "BOOTSTRAP". setupLocalPush compares the old and new times to decide
                // whether alarms are rescheduled. It stays -1 when there is no cache, when the
                // cache cannot be parsed, or when it has no local_push.
                String cacheBootstrap = Utils.loadString("BOOTSTRAP");
                long previous_update_time = -1;
                try {
                    if (!TextUtils.isEmpty(cacheBootstrap)) {
                        JSONObject previous_json = new JSONObject(cacheBootstrap);
                        JSONObject local_push = previous_json.optJSONObject("local_push");
                        if (local_push != null) {
                            previous_update_time = local_push.optLong("update_time", previous_update_time);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The fresh response replaces the cache only after the old local_push time has
                // been read from it.
                Utils.saveString(response.toString(), "BOOTSTRAP");
                BootInfo.shared = new BootInfo(response);
                bootInfo = BootInfo.shared;
                // Order matters: local push and the AppsFlyer session gap use the new bootInfo,
                // and checkNotifyAtLocal then leads through the ban check to initUI.
                setupLocalPush(previous_update_time);
                // reset timeSession af sdk
                setAppsflyerTimeSession();
                checkNotifyAtLocal();
            }

            // With a cached bootstrap the screen is built from it straight away through initUI,
            // skipping local push setup, the notice and the ban check.
            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                String cacheBootstrap = Utils.loadString("BOOTSTRAP");
                if (!TextUtils.isEmpty(cacheBootstrap)) {
                    JSONObject previous_json = null;
                    try {
                        previous_json = new JSONObject(cacheBootstrap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BootInfo.shared = new BootInfo(previous_json);
                    bootInfo = BootInfo.shared;
                    setAppsflyerTimeSession();
                    initUI();
                } else {
                    // Without a cache it retries like requestCountry: up to three automatic
                    // retries, then an alert after which the counter restarts at 1.
                    requestBootstrapTimes++;
                    if (requestBootstrapTimes <= BOOTSTRAP_REQUEST_TIMES) {
                        Log.d("GTSDK_LOG", "requestBootstrapTimes: " + requestBootstrapTimes);
                        requestBootstrap();
                    } else {
                        requestBootstrapTimes = 1;
                        Utils.showAlert(Utils.getString(R.string.title_error),
                                error.getMessage(),
                                Utils.getString(R.string.gt_positive_button_try_again),
                                new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        requestBootstrap();
                                    }
                                });
                    }
                }
            }
        };

        Request.post(Utils.getRootURL(), params, requestListener);
    }

    // MARK: - LoginListener
    public void onSuccess(final UserInfo userInfo) {
        logSubmitTracking(userInfo);
        if (ExtManager.shared.extInfo != null && ExtManager.shared.isShowFormInfo()) {
            GTLoginManager.showUpdateGuestForm();
        } else {
            GTLoginManager.showProtectGuestForm(true);
        }
        sendLog(userInfo);
    }

    /**
     * Sends an AppsFlyer "registration" event keyed by the user id, then the login-success log
     * with isActiveAction false, so no "action" field is added.
     */
    public static void sendLog(UserInfo userInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("registration", userInfo.userId);
        AppsFlyerLib.getInstance().logEvent(Utils.getActivity(), "registration", map);

        sendLogLoginSuccess(
                userInfo,
                userInfo.userId,
                UserInfo.stringType(userInfo.type),
                Utils.getActivity(),
                false);
        Utils.printLog("userID: " + userInfo.userId);
    }

    /**
     * The failure is logged against the current user and login type with error code "-1", and the
     * user is logged out; the outer listener only hears of it, through handleLoginFail, after the
     * alert is dismissed.
     */
    public void onFail(final Error error) {
        UserInfo userInfo = GTSDK.currentUserInfo();
        sendLogLoginFail(userInfo, GTLoginManager.shared.currentloginType, Utils.getActivity(), "-1", error.getMessage());

        GTLoginManager.logout(Utils.getActivity(), false);
        Utils.showAlert(error.getMessage(), R.string.title_handle, new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                BaseLoginViewController.this.handleLoginFail(error);
            }
        });
    }

    public void onLoginGuest() {
    }

    /**
     * Starts the LINE adapter directly, refreshing the saved user of type 2 when one exists and
     * creating one otherwise; unlike login(LoginInfo) it sets neither rootActivity nor the warning
     * listener.
     */
    public void onLoginLine() {
        String className = "vng.com.gtsdk.login.adapter." + "LineLoginAdapter";
        Utils.printLog("LoginAdapter: " + className);
        loginAdapter = LoginAdapter.create(className);

        UserInfo userInfo = UserInfo.loadUserWithType(2);
        if (userInfo == null) {
            Utils.printLog("Create User");
            loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            loginAdapter.updateSession(userInfo, this);
        }
    }

    /**
     * Posts tracking data with a null listener, so the result of the request is ignored.
     */
    public void logSubmitTracking(UserInfo userInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("do", "Tracking.submitTracking");
        String firstInstallTime = GTInstallation.id(Utils.getActivity());
        params.put("firstInstallTime", firstInstallTime);
        params.put("package", Utils.getActivity().getApplicationInfo().packageName);
        params.put("userID", userInfo.userId);
        params.put("idfv", "");
        params.put("idfa", Utils.getAdvertisingID());
        params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
        params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
        params.put("country", GTSDK.shared.gameInfo.country.name);

        Request.post(Utils.getRootURL(), params, null);
    }

    /**
     * The whole body sits in a try, so any failure while building or sending the log is only
     * printed and never reaches the caller.
     */
    public static void sendLogLoginSuccess(UserInfo userInfo, final String userID, final String type, final Context ctx, final boolean isActiveAction) {
        try {
            String deviceToken = "";
            String game_version = "";
            String af_version = "";
            String resolution = "";
            String advertising_id = "";

            // Values are read in order; an exception at any step leaves that value and all later
            // ones empty.
            try {
                deviceToken = Utils.loadDeviceToken();
                game_version = GTSDK.shared.gameInfo.gameVersion;
                af_version = AppsFlyerLib.getInstance().getSdkVersion();
                resolution = DeviceUtil.getScreenResolutionForLog(Utils.getActivity());
                advertising_id = Utils.getAdID();
            } catch (Exception e) {
                // values not read yet stay empty
            }

            Utils.printLog("Device_Token: " + deviceToken);

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);
            params.put("do", "Log.writeLog");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("userID", userID);
            // The type is joined with the country login code by an underscore, so type "FB" with
            // country_login "X" sends "FB_X".
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.country_login);
            // When no ad id can be read, the one stored under "GAID" is used instead.
            if (TextUtils.isEmpty(advertising_id)) {
                advertising_id = Utils.loadString("GAID");
            }
            params.put("advertising_id", advertising_id);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", game_version);
            params.put("af_version", af_version);
            params.put("resolution", resolution);
            params.put("package_name", ctx.getPackageName());
            // ctx must be an Activity; any other Context throws a ClassCastException here, which
            // the outer catch turns into a printed message and no log is sent.
            params.put("iid", DeviceUtil.getIID((Activity) ctx));
            params.put("device_id", DeviceUtil.getIID((Activity) ctx));
            params.put("idfv", "");
            params.put("idfa", Utils.getAdvertisingID());
            params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
            params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
            params.put("country", GTSDK.shared.gameInfo.country.name);

            if (isActiveAction) {
                params.put("action", "active");
            }

            try {
                // A null AppsFlyer id is sent as an empty string; if reading the id or the device
                // listing throws, appFlyer_id is set empty and device_info is left out.
                String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                if (uid == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", uid);
                }
                params.put("device_info", DeviceUtil.getDeviceListing());
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            String fbAccessTokenForBussiness = "";
            String fbEmail = "";
            String oauthen = "";
            // Facebook fields are only filled for FB users, and the literal string "null" counts
            // as empty, the same as a real null or "".
            if ("FB".equals(UserInfo.stringType(userInfo.type))) {
                fbAccessTokenForBussiness = (!TextUtils.isEmpty(userInfo.tokenForBusiness)
                        && (!"null".equals(userInfo.tokenForBusiness))) ? userInfo.tokenForBusiness : "";
                fbEmail = (!TextUtils.isEmpty(userInfo.email) && (!"null".equals(userInfo.email))) ? userInfo.email : "";
                oauthen = (!TextUtils.isEmpty(userInfo.token) && (!"null".equals(userInfo.token))) ? userInfo.token : ""; // accessToken
            }
            params.put("fbAccessTokenForBussiness", fbAccessTokenForBussiness);
            params.put("fbEmail", fbEmail);
            params.put("oauthen", oauthen);
            params.put("lang", Utils.getCsLanguage());
            params.put("buildVersion", Utils.getAppVersionName());

            //Request post write log
            RequestListener requestListener = new RequestListener() {
                @Override
                public void success(JSONObject response) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                // A failed sendLog is retried once with Request.post on the same path and params;
                // a second failure is ignored.
                @Override
                public void fail(Error error) {

                    Request.post("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject response) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            };

            Request.sendLog("/", params, requestListener);
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }
    }

    /**
     * Returns without sending anything when there is no user or the user has no id, because the
     * log needs a userID.
     */
    public static void sendLogLoginFail(UserInfo user, String type, Context ctx, String sdk_errorCode, String sdk_errorMessage) {
        try {
            if (user == null || TextUtils.isEmpty(user.userId)) {
                Utils.printLog("Failed to send log: No userID");
                return;
            }

            String deviceToken = "";
            String game_version = "";
            String af_version = "";
            String advertising_id = "";
            try {
                deviceToken = Utils.loadDeviceToken();
                game_version = GTSDK.shared.gameInfo.gameVersion;
                af_version = AppsFlyerLib.getInstance().getSdkVersion();
                advertising_id = Utils.getAdID();
            } catch (Exception e) {

            }

            Utils.printLog("Device_Token: " + deviceToken);

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);
            params.put("do", "Log.writeLoginFailed");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            // Built the same way as the success log, but with action Log.writeLoginFailed, an
            // empty resolution, and the SDK error code and message added.
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.country_login);
            if (TextUtils.isEmpty(advertising_id)) {
                advertising_id = Utils.loadString("GAID");
            }
            params.put("advertising_id", advertising_id);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");
            params.put("game_version", game_version);
            params.put("af_version", af_version);
            params.put("resolution", "");
            params.put("package_name", ctx.getPackageName());
            params.put("iid", DeviceUtil.getIID((Activity) ctx));
            params.put("device_id", DeviceUtil.getIID((Activity) ctx));
            params.put("sdk_errorCode", sdk_errorCode);
            params.put("sdk_errorMessage", sdk_errorMessage);
            params.put("idfv", "");
            params.put("idfa", Utils.getAdvertisingID());
            params.put("country_code", GTSDK.shared.gameInfo.country.country_code);
            params.put("country_login", GTSDK.shared.gameInfo.country.country_login);
            params.put("country", GTSDK.shared.gameInfo.country.name);

            try {
                String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
                if (uid == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", uid);
                }
                params.put("device_info", DeviceUtil.getDeviceListing());
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            params.put("lang", Utils.getCsLanguage());
            params.put("buildVersion", Utils.getAppVersionName());

            String fbAccessTokenForBussiness = "";
            String fbEmail = "";
            String oauthen = "";
            if ("FB".equals(UserInfo.stringType(user.type))) {
                fbAccessTokenForBussiness = (!TextUtils.isEmpty(user.tokenForBusiness)
                        && (!"null".equals(user.tokenForBusiness))) ? user.tokenForBusiness : "";
                fbEmail = (!TextUtils.isEmpty(user.email) && (!"null".equals(user.email))) ? user.email : "";
                oauthen = (!TextUtils.isEmpty(user.token) && (!"null".equals(user.token))) ? user.token : ""; // accessToken
            }
            params.put("fbAccessTokenForBussiness", fbAccessTokenForBussiness);
            params.put("fbEmail", fbEmail);
            params.put("oauthen", oauthen);

            String userID = user.userId;
            params.put("userID", userID);

            //Request post write log
            RequestListener requestListener = new RequestListener() {
                @Override
                public void success(JSONObject response) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    // A failed sendLog is retried once through Request.post; failure of that retry
                    // is ignored.
                    Request.post("/", params, new RequestListener() {
                        @Override
                        public void success(JSONObject response) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {

                        }
                    });
                }
            };

            Request.sendLog("/", params, requestListener);
            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }

    }

    /**
     * Returns early when there was no earlier time (-1) and the new list is empty, or when the
     * cached time is at least the new one. For example, cached 100 and new 100 changes nothing,
     * while cached 100 and new 200 cancels every saved alarm id, clears the stored content, then
     * schedules each entry with ids 1..n and its timer converted from seconds to milliseconds, so
     * a timer of 60 becomes 60000.
     */
    private void setupLocalPush(long previous_update_time) {
        if (previous_update_time < 0 && bootInfo.localPush.size() <= 0) {
            return;
        }
        if (previous_update_time >= bootInfo.updateTimeLocalPush) {
            return;
        }
        List<Integer> alramList = Utils.loadListAlarmID();
        for (int i = 0; i < alramList.size(); i++) {
            int alramID = alramList.get(i);
            Utils.cancelAlarmManager(alramID);
        }
        Utils.removeAllAlarmContent(Utils.getActivity());
        for (int i = 0; i < bootInfo.localPush.size(); i++) {
            String msgString = bootInfo.localPush.get(i).content;
            long time = bootInfo.localPush.get(i).timer * 1000L;
            int alamID = (i + 1);
            Utils.setAlarmManager(msgString, time, alamID);
        }
    }

    /**
     * A negative value leaves the AppsFlyer session gap as it was.
     */
    private void setAppsflyerTimeSession() {
        if (bootInfo.appsflyerTimeSession >= 0) {
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        }
    }

    /**
     * A configured notice is shown first, and the ban check waits until the user dismisses it.
     */
    private void checkNotifyAtLocal() {
        if (bootInfo.notifyShow) {
            Utils.showAlert(bootInfo.notifyMessage, R.string.title_handle, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    BaseLoginViewController.this.checkBan();
                }
            });
        } else {
            this.checkBan();
        }

    }

    /**
     * A banned user gets only an alert; its button opens the ban URL and then goes down the normal
     * failure path, so the login UI is never built. Otherwise the UI is built.
     */
    private void checkBan() {
        if (bootInfo.banBanned) {
            Utils.showAlert(null, bootInfo.banNotify, bootInfo.banButton, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bootInfo.banUrl));
                    Utils.getActivity().startActivity(intent);
                    onFail(new Error("You was banned."));
                }
            });
        } else {
            this.initUI();
        }
    }

    /**
     * A preset direct-login channel skips the button list and logs in at once; the hidden view
     * stays hidden in that case.
     */
    protected void initUI() {

        if (loginInfo != null) {
            this.login(loginInfo);
        } else {
            float density = GTSDK.shared.density;
            // Each row spans the width, and each button inside it gets weight 1, a height of 40
            // times density and a margin of 5 times density, so buttons in a row share the width
            // equally; at density 2.0 that is 80 px high with 10 px margins.
            LinearLayout.LayoutParams loginButtonLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams loginButtonLayoutWeight = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density), 1);
            int margin = (int) (5 * density);
            loginButtonLayoutWeight.setMargins(margin, margin, margin, margin);

            Activity acivity = Utils.getActivity();

            LinearLayout LinearLayout_login_channels = this.view.findViewById(R.id.LinearLayout_login_channels);

            // bootInfo.loginChannels is a list of rows of channel codes; codes missing from
            // s_loginChannels are skipped, so a row where none match is added empty.
            for (String[] loginChannelRow : bootInfo.loginChannels) {
                LinearLayout linearLayoutForRow = new LinearLayout(acivity);
                linearLayoutForRow.setLayoutParams(loginButtonLayout);
                linearLayoutForRow.setOrientation(LinearLayout.HORIZONTAL);

                for (String loginChannel : loginChannelRow) {
                    LoginInfo loginInfo = this.getLoginInfo(loginChannel);
                    if (loginInfo != null) {
                        GTLoginButton loginButton = new GTLoginButton(acivity, loginInfo);
                        loginButton.setOnClickListener(this);
                        // In a two-button row the "AP" button gets 24 of left padding.
                        if (loginChannelRow.length == 2 && loginInfo.type.equals("AP")) {
                            loginButton.setPaddingLeft(24);
                        }
                        linearLayoutForRow.addView(loginButton, loginButtonLayoutWeight);
                    }
                }
                LinearLayout_login_channels.addView(linearLayoutForRow);
            }

            View bt_support = this.view.findViewById(R.id.bt_support);
            // The support button is shown only when the flag is "1" and at least one support
            // channel exists; with "1" and no channels its visibility is left as the layout set
            // it.
            if (bootInfo.isShowSupport != null && bootInfo.isShowSupport.equals("1")) {
                if (bootInfo.supportChannels.length > 0) {
                    bt_support.setOnClickListener(this);
                    bt_support.setVisibility(View.VISIBLE);
                }
            } else {
                bt_support.setVisibility(View.GONE);
            }

            this.view.setVisibility(View.VISIBLE);
            GTSDK.shared.hideHud();
        }
    }

    /**
     * Maps the lower-cased language code to a flag drawable; both Chinese variants share one flag
     * and any other code gets the default.
     */
    private int getCountryFlagImg(String countryCode) {
        switch (countryCode) {
            case "in":
                return R.drawable.indonesia_flag_svgrepo_com;
            case "en":
                return R.drawable.usa_circle_flag_icon;
            case "fr":
                return R.drawable.french_circle_flag_icon;
            case "pt":
                return R.drawable.portugal_flag_svgrepo_com;
            case "es":
                return R.drawable.spain_flag_svgrepo_com;
            case "th":
                return R.drawable.thailand_flag_svgrepo_com;
            case "zh-cn":
            case "zh-tw":
                return R.drawable.china_svgrepo_com;
            default:
                return R.drawable.default_flag;
        }
    }

    /**
     * Called at the start of every bootstrap request; empty here and protected, so a subclass can
     * change the login channels before the request is sent.
     */
    protected void setUpdateLoginChannel() {

    }
}
