/*
 * Launches the game through a one-time bootstrap. onCreate finds this package's activity for
 * xg.game.MAIN, starts the framework on the first run in the process, then opens that activity and
 * finishes itself. The framework start hands SYVERIO a channel and a questionnaire module, either
 * of which may be null. It also registers application-wide lifecycle callbacks that act only for
 * the game's activity class.
 */
package com.syverio.client.api.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.utils.MessageSender;
import com.syverio.client.data.utils.XGDataConfig;
import com.syverio.client.data.utils.XGDataEnviroment;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGQuestionnaire;

/**
 * The launcher: starts the channel framework (configuration, data environment, the channel and the
 * questionnaire module, loaded by name), then the game's activity (action xg.game.MAIN), in which
 * the channel is created and whose starts and stops drive the data sender.
 */
public class XGSplashActivity extends Activity {
    public static final String GAME_ACTION = "xg.game.MAIN";
    private static final String CHANNEL_CLASS = "com.syverio.client.impl.XGChannelImpl";
    private static final String QUESTIONNAIRE_CLASS = "com.syverio.xgquestionnaire.XGQuestionnaireFactory";
    /**
     * Static, so it lasts as long as the process. A second launch of the splash in a live process
     * skips startFramework and does not register a second set of lifecycle callbacks.
     */
    private static boolean frameworkStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent gameIntent = new Intent(GAME_ACTION);
        // Limits both the lookup and the launch to this package, so another app declaring the same
        // action is never picked.
        gameIntent.setPackage(getPackageName());
        ResolveInfo game = getPackageManager().resolveActivity(gameIntent, 0);
        if (game == null) {
            XGLog.e("no game activity with action " + GAME_ACTION);
            finish();
            return;
        }
        // startFramework runs before startActivity, so the callbacks are registered in time to see
        // the game activity's onActivityCreated.
        if (!frameworkStarted) {
            frameworkStarted = true;
            startFramework(game.activityInfo.name);
        }
        startActivity(gameIntent);
        finish();
    }

    private void startFramework(final String gameActivityClass) {
        Context context = getApplicationContext();
        XGDataConfig.loadFromConfig(context);
        XGDataEnviroment.init(context);
        XGDataEnviroment.initDeviceInfo(context);
        MessageSender.refreshNetworkType(context);
        // Comes after XGDataEnviroment.init, whose UUID and app version it takes.
        MessageSender.instance.initMessageFilter(context, XGDataEnviroment.getUUID(), XGDataEnviroment.getAppVersion());
        // An argument is null when its class is not packed, and SYVERIO receives it as null.
        SYVERIO.getInstance().init((XGChannel) newInstance(CHANNEL_CLASS),
                (XGQuestionnaire) newInstance(QUESTIONNAIRE_CLASS));
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (isGame(activity)) {
                    SYVERIO.getInstance().onCreate(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isGame(activity)) {
                    MessageSender.onStart(activity.getApplicationContext());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isGame(activity)) {
                    MessageSender.onStop();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            // Exact match on the fully qualified name of the resolved activity, so a subclass or
            // any other activity of the app is ignored.
            private boolean isGame(Activity activity) {
                return activity.getClass().getName().equals(gameActivityClass);
            }
        });
    }

    /** An optional module: null, and logged, when its class is not packed. */
    private static Object newInstance(String className) {
        try {
            // Only Exception is caught: a missing class, a missing public no-argument constructor
            // or a failing constructor give null. An Error, such as one thrown by static
            // initialisation, still propagates.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            XGLog.w("no " + className + ": " + e);
            return null;
        }
    }
}
