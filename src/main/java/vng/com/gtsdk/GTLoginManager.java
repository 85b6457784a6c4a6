package vng.com.gtsdk;

import android.app.Activity;
import android.text.TextUtils;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.AutoLoginViewType;
import vng.com.gtsdk.core.login.DirectLoginViewType;
import vng.com.gtsdk.core.login.ILoginViewType;
import vng.com.gtsdk.core.login.ShowFormLoginViewType;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.login.adapter.CiamModule;

/**
 * Entry points of login and of the screens that follow it. Each screen is shown on the SDK screen
 * (MainActivity). The game's listener is kept here; it gets onSuccess once the post-login screens
 * are done (showUserNotification), or onFail from the login screen.
 */
public class GTLoginManager {
    /**
     * Single instance; the static entry points keep the listener and the login type on it.
     */
    public static GTLoginManager shared = new GTLoginManager();

    /**
     * Replaced on every startLogin and read by the post-login screens, so their callbacks always
     * go to the newest listener. It must be set by a login before showUserNotification(UserInfo)
     * calls onSuccess on it.
     */
    public LoginListener loginListener;
    /** Login type code ("GU", "FB", ...) of the login in progress, for the failure log. */
    public String currentloginType;

    /**
     * Name handed to BaseLoginViewController.create, so this class does not refer to the login
     * kit's class directly.
     */
    private static final String LOGIN_CONTROLLER = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";

    public static void showLogin(Activity act, LoginListener listener) {
        startLogin(act, listener, new ShowFormLoginViewType());
    }

    /**
     * Refreshes the session of the last saved user, or shows the form when there is none.
     */
    public static void autoLogin(Activity act, LoginListener listener) {
        startLogin(act, listener, new AutoLoginViewType());
    }

    public static void directLogin(Activity act, int type, LoginListener listener) {
        startLogin(act, listener, new DirectLoginViewType(type));
    }

    /**
     * The controller starts its country and bootstrap requests in its constructor; the login type
     * stored here is read when they finish, in initUI.
     */
    private static void startLogin(final Activity act, LoginListener listener, final ILoginViewType viewType) {
        // Stored before the SDK screen opens, because onReady may run later, from
        // MainActivity.onCreate, and reads it from shared.
        shared.loginListener = listener;
        // Later screens opened through present start from Utils.getActivity(), which now points at
        // the game's activity.
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                BaseLoginViewController controller = BaseLoginViewController.create(LOGIN_CONTROLLER);
                controller.listener = shared.loginListener;
                controller.rootActivity = act;
                controller.loginViewType = viewType;
                // A language change seen in the constructor has closed the screen; it reopens in
                // this login mode once closed.
                if (MainActivity.currentActivity.isFinishing()) {
                    return;
                }

                // Only direct and auto logins start a login here. The form mode, and an auto login
                // with no saved user, keep Unknown and just show the form.
                int type = LoginInfo.LoginType.Unknown;
                if (viewType instanceof DirectLoginViewType) {
                    type = ((DirectLoginViewType) viewType).getLoginType();
                } else if (viewType instanceof AutoLoginViewType) {
                    UserInfo user = UserInfo.currentUser();
                    if (user != null) {
                        type = user.type;
                    }
                }
                if (type != LoginInfo.LoginType.Unknown) {
                    shared.currentloginType = UserInfo.stringType(type);
                    // The login is started before the controller is presented, and isShowFullUI is
                    // read after this call.
                    controller.login(type);
                }

                presentNow(controller, controller.isShowFullUI);
            }
        });
    }

    public static void logout(Activity act) {
        logout(act, false);
    }

    /**
     * Clears the current user (a guest keeps its saved record for a later guest login) and signs
     * out of its social channel or CIAM. With showLogin the login form opens afterwards.
     */
    public static void logout(Activity act, boolean showLogin) {
        // The user is read before logout, and its type still picks the channel to sign out of.
        UserInfo user = UserInfo.currentUser();
        if (user != null) {
            user.logout();
            if (user.type == LoginInfo.LoginType.Ciam) {
                CiamModule.getInstance(act).logout(act);
            } else if (GTSocialManager.shared != null) {
                // The name must equal a "name" entry of the modules in GTSDK.json, since INIT
                // registers modules under that name.
                SocialModule module = GTSocialManager.shared.getModule(socialModuleName(user.type));
                if (module != null) {
                    module.logout();
                }
            }
        }
        // This runs whether or not a user was signed in.
        Utils.saveInt(LoginInfo.LoginType.Unknown, Defines.KEY_LAST_LOGIN_TYPE);
        if (showLogin) {
            // This reuses the listener of the last login, which may be null if no login was ever
            // started.
            showLogin(act, shared.loginListener);
        }
    }

    /**
     * Only these three types have a social module. Every other type, guest included, gives "".
     */
    private static String socialModuleName(int type) {
        switch (type) {
            case LoginInfo.LoginType.Facebook:
                return "Facebook";
            case LoginInfo.LoginType.Google:
                return "Google";
            case LoginInfo.LoginType.Apple:
                return "Apple";
            default:
                return "";
        }
    }

    public static void showSupportForm() {
        present(() -> new SupportViewController(R.layout.gtsdk_support), false);
    }

    public static void showUpdateGuestForm() {
        present(() -> {
            UpdateGuestViewController controller = new UpdateGuestViewController(R.layout.gtsdk_update_guest);
            controller.listener = shared.loginListener;
            return controller;
        }, false);
    }

    /**
     * After a login (isAuto) the form shows only to a guest not yet linked to an email, on every
     * BootInfo.protectAccountCounter-th guest login (counted under "counter_guest_login");
     * otherwise the login ends at once. From the support screen it always shows.
     */
    public static void showProtectGuestForm(final boolean isAuto) {
        final UserInfo user = UserInfo.currentUser();
        // From support (isAuto false), both the due check and its counter update are skipped.
        if (isAuto && !isProtectDue(user)) {
            showUserNotification(user);
            return;
        }
        present(() -> {
            ProtectGuestViewController controller = new ProtectGuestViewController(R.layout.gtsdk_protect_guest);
            controller.setup(isAuto, user, shared.loginListener);
            return controller;
        }, false);
    }

    private static boolean isProtectDue(UserInfo user) {
        // Non-guests and guests already linked (map) never advance the counter.
        if (user == null || user.type != LoginInfo.LoginType.Guest || user.map) {
            return false;
        }
        int counter = Utils.loadInt(Defines.KEY_COUNTER_GUEST_LOGIN) + 1;
        // With every = 3, the first two guest logins save 1 and 2. The third gives 3 >= 3, so the
        // form is due and 0 is saved. With every at 1 or below, every guest login is due.
        int every = BootInfo.shared != null ? BootInfo.shared.protectAccountCounter : Defines.GUEST_LOGIN_MAX;
        boolean due = counter >= every;
        Utils.saveInt(due ? 0 : counter, Defines.KEY_COUNTER_GUEST_LOGIN);
        return due;
    }

    public static void showRecoveryGuestForm() {
        present(() -> {
            RecoveryGuestViewController controller = new RecoveryGuestViewController(R.layout.gtsdk_recovery_guest);
            controller.listener = shared.loginListener;
            return controller;
        }, false);
    }

    public static void showForgotPasswordForm(final ForgotPasswordAdapter adapter) {
        present(() -> new ForgotPasswordViewController(R.layout.gtsdk_forgot_password, adapter), false);
    }

    /**
     * End of a successful login: the game's listener gets the user and the SDK screen closes.
     */
    public static void showUserNotification(UserInfo userInfo) {
        // The listener is told first, and then the SDK screen closes.
        shared.loginListener.onSuccess(userInfo);
        GTSDK.shared.close();
    }

    public static void showUserNotification(final String url, final UserNotificationListener listener) {
        // This is the only screen here presented with the full UI.
        present(() -> new UserNotificationViewController(R.layout.usernotificationview, url, listener), true);
    }

    public static ProtectGuestAdapter initAdapterProtectAccount(String className) {
        return createAdapter(className, new ProtectGuestAdapter());
    }

    public static RecoveryGuestAdapter initAdapterRecoverAccount(String className) {
        return createAdapter(className, new RecoveryGuestAdapter());
    }

    /**
     * Builds the named subclass through its public no-arg constructor; an empty name, or a class
     * that cannot be built, gives the default adapter.
     */
    @SuppressWarnings("unchecked")
    private static <T> T createAdapter(String className, T defaultAdapter) {
        // A null or empty name gives the default without any reflection.
        if (TextUtils.isEmpty(className)) {
            return defaultAdapter;
        }
        try {
            // The cast is unchecked. A class of another type passes here and fails only where the
            // caller assigns the result.
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }
        // Reached only if Utils.throwException returns.
        return defaultAdapter;
    }

    /**
     * Controllers inflate their layout with the current activity, so they are built once the SDK
     * screen is up.
     */
    private static void present(final ControllerFactory controller, final boolean fullUI) {
        MainActivity.show(Utils.getActivity(), new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                // The controller is built here, on the main thread, after MainActivity has set
                // itself as the current activity.
                presentNow(controller.get(), fullUI);
            }
        });
    }

    private static void presentNow(ViewController controller, boolean fullUI) {
        if (fullUI) {
            GTSDK.shared.presentControllerFullUI(controller);
        } else {
            GTSDK.shared.presentController(controller);
        }
    }

    /** Builds a controller once the SDK screen is up (java.util.function needs API 24; the SDK runs from 21). */
    private interface ControllerFactory {
        ViewController get();
    }
}
