/*
 * A facade that routes the game's calls to the packed channel, the data agent, the questionnaire
 * module or the configuration store. init must run first: it keeps the channel and questionnaire
 * and installs userCallBackForwarder as the channel's user callback. The forwarder holds back an
 * init result that arrives before setUserCallBack, and it sets or clears the XGInfo auth token
 * that getToken and getUserState read. onCreate stores the game activity, which xgShare and the
 * analytics calls use. Pay and exit callbacks are wrapped together with one shared data monitor.
 * callXGMethod reaches channel methods by name through reflection.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.os.Bundle;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.callback.XGMessageCallBack;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.XGDataAgent;
import com.syverio.client.data.utils.NetworkDelay;
import com.syverio.client.data.utils.PingTask;
import com.syverio.client.data.utils.XGDataConfig;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGDataMonitor;
import com.syverio.client.inner.XGQuestionnaire;
import com.syverio.client.inner.callback.ExitCallBackWrapper;
import com.syverio.client.inner.callback.PayCallBackWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.analytic.GTAnalytics;

/**
 * The framework's facade for the game: each call goes to the channel (account, pay, exit, share,
 * generic methods and the features the channel answers as not supported), the data reporting,
 * the questionnaire module or the configuration. XGSplashActivity gives it the channel and the
 * questionnaire module at start, then the game activity.
 */
public class SYVERIO {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object.
     */
    private static final SYVERIO sInstance = new SYVERIO();

    private XGChannel channel;
    private XGQuestionnaire questionnaire;
    private Activity activity;
    /**
     * A single monitor is shared by every pay and exit wrapper this facade creates.
     */
    private final XGDataMonitor dataMonitor = new XGDataMonitor();
    /**
     * Used by the channel calls for which the game passes no callback of its own. It stays null
     * until setXgGenericCallBack is called.
     */
    private XGGenericCallBack genericCallBack;
    private XGMessageCallBack messageCallBack;
    private UserCallBack userCallBack;
    /** An init result that came before the game set its user callback. */
    private Runnable pendingInitResult;

    public static SYVERIO getInstance() {
        return sInstance;
    }

    /**
     * Keeps the channel (null when none is packed) and the questionnaire module (null when
     * absent), and gives the channel its user callback before anything can reach it.
     */
    public void init(XGChannel channel, XGQuestionnaire questionnaire) {
        this.channel = channel;
        this.questionnaire = questionnaire;
        if (channel != null) {
            // The forwarder is installed before anything else reaches the channel, so an early
            // init result still goes through deliverInit's buffering.
            channel.setUserCallBack(userCallBackForwarder);
        }
        if (questionnaire != null) {
            questionnaire.init();
        }
    }

    /** The game activity was created: the channel starts in it. */
    public void onCreate(Activity gameActivity) {
        // Kept for xgShare and the analytics calls, which take no activity argument.
        this.activity = gameActivity;
        if (channel != null) {
            channel.onCreate(gameActivity);
        }
    }

    public void setUserCallBack(UserCallBack callBack) {
        // The callback is swapped and any held result taken under the same lock deliverInit uses.
        // The held result then runs outside the lock, so game code never runs while the monitor is
        // held. For example, if the channel reported init success earlier, the stored runnable now
        // calls the new callback's onInitSuccess.
        Runnable pending;
        synchronized (this) {
            userCallBack = callBack;
            pending = pendingInitResult;
            pendingInitResult = null;
        }
        if (pending != null) {
            pending.run();
        }
    }

    public void setXGMessageCallBack(XGMessageCallBack callBack) {
        this.messageCallBack = callBack;
    }

    public void setXgGenericCallBack(XGGenericCallBack callBack) {
        this.genericCallBack = callBack;
    }

    /** Holds the init result until the game's callback is set; keeps login state and token. */
    private final UserCallBack userCallBackForwarder = new UserCallBack() {
        @Override
        public void onInitSuccess(final int code, final String msg, final String channelCode) {
            deliverInit(new Runnable() {
                @Override
                public void run() {
                    // userCallBack is read when the runnable runs, by which point setUserCallBack
                    // has already stored it.
                    userCallBack.onInitSuccess(code, msg, channelCode);
                }
            });
        }

        @Override
        public void onInitFail(final int code, final String msg, final String channelCode) {
            deliverInit(new Runnable() {
                @Override
                public void run() {
                    userCallBack.onInitFail(code, msg, channelCode);
                }
            });
        }

        @Override
        public void onLoginSuccess(int code, String authInfo) {
            // The token is stored before the game hears of the login, so getToken and getUserState
            // already report it inside onLoginSuccess.
            XGInfo.setAuthToken(authInfo);
            userCallBack.onLoginSuccess(code, authInfo);
        }

        @Override
        public void onLoginFail(int code, String msg, String channelCode) {
            userCallBack.onLoginFail(code, msg, channelCode);
        }

        @Override
        public void onLogoutFinish(int code, String msg) {
            // The token is cleared and the data agent told first, so getUserState returns 0 inside
            // the game's onLogoutFinish.
            XGInfo.setAuthToken(null);
            XGDataAgent.onLogoutFinish();
            userCallBack.onLogoutFinish(code, msg);
        }
    };

    private void deliverInit(Runnable result) {
        // The null check and the store share setUserCallBack's lock, so a result cannot slip in
        // between them. A second early init result replaces the first, so only the latest one is
        // delivered.
        synchronized (this) {
            if (userCallBack == null) {
                XGLog.i("init result kept until the game sets its user callback");
                pendingInitResult = result;
                return;
            }
        }
        result.run();
    }

    public void login(Activity activity, String customParams) {
        channel.login(activity, customParams);
    }

    public void logout(Activity activity, String customParams) {
        channel.logout(activity, customParams);
    }

    public void switchAccount(Activity activity, String customParams) {
        channel.switchAccount(activity, customParams);
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallBack callBack) {
        // The game's callback is wrapped with the shared data monitor rather than given to the
        // channel directly.
        channel.pay(activity, payInfo, new PayCallBackWrapper(callBack, dataMonitor));
    }

    public void exit(Activity activity, ExitCallBack callBack, String customParams) {
        channel.exit(activity, new ExitCallBackWrapper(callBack, dataMonitor), customParams);
    }

    /**
     * All three share calls go to the same channel method. This one and xgShareViaChannel use the
     * activity passed in, while xgShare uses the one stored by onCreate.
     */
    public void openXgShare(Activity activity, ShareInfo shareInfo, ShareCallBack callBack) {
        channel.share(activity, shareInfo, callBack);
    }

    public void xgShareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack callBack) {
        channel.share(activity, shareInfo, callBack);
    }

    public void xgShare(ShareInfo shareInfo, ShareCallBack callBack) {
        channel.share(activity, shareInfo, callBack);
    }

    /**
     * Calls the channel's public method named action of the shape
     * String action(String params, XGGenericCallBack, String customParams); without one, the game
     * is answered through the callback that it is not supported.
     */
    public Object callXGMethod(String action, Object params, XGGenericCallBack callBack, String customParams) {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types. For example, action "getUserProfile" requires
            // getUserProfile(String, XGGenericCallBack, String).
            method = channel.getClass().getMethod(action, String.class, XGGenericCallBack.class, String.class);
        } catch (NoSuchMethodException e) {
            XGLog.w("channel has no generic method " + action);
            // The game's customParams come back unchanged, with code 9998.
            callBack.onXGGenericCallBack(XGErrorCode.NOT_SUPPORTED, customParams, action + " is not supported");
            return null;
        }
        try {
            // params are passed as their toString, and null stays null. Whatever the channel
            // method returns is handed back to the caller.
            return method.invoke(channel, params == null ? null : params.toString(), callBack, customParams);
        } catch (InvocationTargetException | IllegalAccessException e) {
            // An InvocationTargetException carries the channel method's own exception as its
            // cause. When there is no cause, the caught exception itself is reported.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            XGLog.e("generic method " + action + " failed", cause);
            callBack.onXGGenericCallBack(9999, customParams, action + " failed. " + cause);
            return null;
        }
    }

    public boolean isMethodSupport(String action) {
        // Returns false without asking anything when no channel is packed.
        return channel != null && channel.isMethodSupported(action);
    }

    public void onCreateRole(RoleInfo roleInfo) {
        // Role creation is reported only to the data agent; the channel is not told.
        XGDataAgent.send("role.create", roleInfo);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        // The order is channel, then data agent, then the questionnaire's role info when that
        // module is present.
        channel.onEnterGame(roleInfo);
        XGDataAgent.onEnterGame(roleInfo);
        if (questionnaire != null) {
            questionnaire.refreshQuestionnaireRoleInfo(roleInfo);
        }
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        channel.onRoleLevelup(roleInfo);
        XGDataAgent.onRoleLevelup(roleInfo);
        if (questionnaire != null) {
            questionnaire.refreshQuestionnaireRoleInfo(roleInfo);
        }
    }

    public void onNewUserMission(RoleInfo roleInfo) {
        XGDataAgent.send("role.newUserMission", roleInfo);
    }

    public void onEvent(RoleInfo roleInfo, String eventId, String eventName, int intProperty, JSONObject properties) {
        // The arguments after the role are key/value pairs in order.
        XGDataAgent.send("game.event", roleInfo, "eventId", eventId, "eventName", eventName,
                "intProperty", intProperty, "properties", properties);
    }

    public void onGameLoadConfig() {
        XGDataAgent.send("game.loadConfig", null);
    }

    public void onGameLoadResource() {
        XGDataAgent.send("game.loadResource", null);
    }

    public void onMissionBegin(RoleInfo roleInfo, String level, String factionId, int participantCnt, int count,
                               String missionName) {
        // Mission begin and fail go through sendMission, while success has its own data agent
        // method.
        XGDataAgent.sendMission("mission.begin", roleInfo, level, factionId, participantCnt, count, missionName);
    }

    public void onMissionSuccess(RoleInfo roleInfo, String level, String factionId, int participantCnt, int count,
                                 String missionName) {
        XGDataAgent.onMissionSuccess(roleInfo, level, factionId, participantCnt, count, missionName);
    }

    public void onMissionFail(RoleInfo roleInfo, String level, String factionId, int participantCnt, int count,
                              String missionName) {
        XGDataAgent.sendMission("mission.fail", roleInfo, level, factionId, participantCnt, count, missionName);
    }

    public void onPayFinish(PayInfo payInfo) {
        // Sent with no role; the role and server ids come from the pay info instead.
        XGDataAgent.send("pay.finish", null, "roleId", payInfo.getRoleId(), "serverId", payInfo.getServerId(),
                "productId", payInfo.getProductId(), "gameTradeNo", payInfo.getGameTradeNo(),
                "payAmount", payInfo.getPayAmount(), "totalAmount", payInfo.getTotalAmount());
    }

    public void onPrivateFunCodeUse(RoleInfo roleInfo, String strategyId, String mediaId, String code, String count) {
        XGDataAgent.send("funcode.private", roleInfo, "strategyId", strategyId, "mediaId", mediaId,
                "code", code, "count", count);
    }

    public void onPublicFunCodeUse(RoleInfo roleInfo, String code, String orderId, String count, String roleLevelBefore) {
        XGDataAgent.send("funcode.public", roleInfo, "code", code, "orderId", orderId, "count", count,
                "roleLevelBefore", roleLevelBefore);
    }

    public void onVirtualCurrencyConsume(RoleInfo roleInfo, int virtualCurrencyAmount, String inGameCurrencyName,
                                         int inGameCurrencyAmount, String itemName, int itemCount, String remark) {
        XGDataAgent.send("currency.consume", roleInfo, "virtualCurrencyAmount", virtualCurrencyAmount,
                "inGameCurrencyName", inGameCurrencyName, "inGameCurrencyAmount", inGameCurrencyAmount,
                "itemName", itemName, "itemCount", itemCount, "remark", remark);
    }

    public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int inGameCurrencyAmount, String inGameCurrencyType,
                                          int itemCount, String remark) {
        XGDataAgent.send("currency.purchase", roleInfo, "inGameCurrencyAmount", inGameCurrencyAmount,
                "inGameCurrencyType", inGameCurrencyType, "itemCount", itemCount, "remark", remark);
    }

    public void onVirtualCurrencyReward(RoleInfo roleInfo, int inGameCurrencyAmount, String inGameCurrencyType,
                                        int itemCount, String mark, String eventValue, String itemName) {
        XGDataAgent.send("currency.reward", roleInfo, "inGameCurrencyAmount", inGameCurrencyAmount,
                "inGameCurrencyType", inGameCurrencyType, "itemCount", itemCount, "mark", mark,
                "eventValue", eventValue, "itemName", itemName);
    }

    public void addCommonAttribute(String key, String value) {
        XGDataConfig.addCommonAttributes(key, value);
    }

    public void setPingServer(String pingServerIp) {
        // A new ping task is built and executed for each call, with its delay measured against the
        // given address.
        new PingTask(new NetworkDelay(pingServerIp)).execute();
    }

    public void fbLogEvent(String eventName, String parameter) {
        Bundle data = new Bundle();
        // The analytics library's event is built with the activity stored by onCreate. The
        // parameter string goes in under the key "parameter".
        data.putString("parameter", parameter);
        GTAnalytics.sendEvent(activity).facebookCustomEvent(eventName, data);
    }

    public void fbLogPurchase(double amount, String currency) {
        // The first argument to the purchase event is an empty string.
        GTAnalytics.sendEvent(activity).facebookEventPurchased("", amount, currency);
    }

    public void fbLoggerLevel(int levelNo, String priceUnit) {
        Bundle data = new Bundle();
        // The level number is stored as a string in the bundle.
        data.putString("level", String.valueOf(levelNo));
        data.putString("priceUnit", priceUnit);
        GTAnalytics.sendEvent(activity).facebookEventLevelUp(data);
    }

    public void fbLoggerTutorial(String guideId) {
        Bundle data = new Bundle();
        data.putString("guideId", guideId);
        GTAnalytics.sendEvent(activity).facebookEventTutorialComplete(data);
    }

    public void initQuestionnaire(Activity activity, QuestionnaireCallBack callBack) {
        // Without a questionnaire module, this and the other questionnaire calls do nothing, and
        // no callback is made.
        if (questionnaire != null) {
            questionnaire.initQuestionnaire(activity, callBack);
        }
    }

    /**
     * The questionnaire dialog has the default theme and style (0); the game's icon position has
     * no counterpart in it and is only logged.
     */
    public void openXgQuestionnaire(Activity activity, int xLeftPercent, int yBottomPercent, String extJson) {
        XGLog.d("openXgQuestionnaire at " + xLeftPercent + "%/" + yBottomPercent + "%");
        if (questionnaire != null) {
            // Theme and style are passed as 0; the position percentages are only logged above.
            questionnaire.openXgQuestionnaire(activity, 0, 0, extJson);
        }
    }

    public void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String extJson) {
        if (questionnaire != null) {
            questionnaire.refreshQuestionnaire(roleInfo, missionId, missionName, extJson);
        }
    }

    public void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo) {
        if (questionnaire != null) {
            questionnaire.refreshQuestionnaireByQuestInfo(roleInfo, questInfo);
        }
    }

    /** Each key of the JSON object overrides the configuration value of that name. */
    public void setConfigProperties(String json) {
        try {
            JSONObject config = new JSONObject(json);
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is read as a string and stored under its key. An exception is only
                // logged, and any keys already applied stay applied.
                XGInfo.setValue(key, config.getString(key));
            }
        } catch (JSONException e) {
            XGLog.e("setConfigProperties: bad json " + json, e);
        }
    }

    public String getChannelId() {
        return XGInfo.getChannelId();
    }

    public String getToken() {
        return XGInfo.getAuthToken();
    }

    /** 1 when a user is logged in, else 0. */
    public int getUserState() {
        // The token is set by the forwarder on login and cleared on logout, so this flips between
        // 1 and 0 with them.
        return XGInfo.getAuthToken() != null ? 1 : 0;
    }

    public boolean hasPackedChannel() {
        // False when init was given a null channel.
        return channel != null;
    }

    public void bindAccount(Activity activity, String customParams) {
        // The stored generic callback is used, not one from the game's call.
        channel.bindAccount(activity, customParams, genericCallBack);
    }

    public void openUserCenter(Activity activity, String customParams) {
        channel.openUserCenter(activity, customParams, genericCallBack);
    }

    public void exchangeGiftCode(String uid, String roleId, String zoneId, String serverId, String giftCode,
                                 XGGenericCallBack callBack) {
        channel.exchangeGiftCode(uid, roleId, zoneId, serverId, giftCode, callBack);
    }

    public void sendCaptcha(BindMobileInfo bindMobileInfo, XGGenericCallBack callBack) {
        channel.sendCaptcha(bindMobileInfo, callBack);
    }

    public void bindMobile(BindMobileInfo bindMobileInfo, String captcha, XGGenericCallBack callBack) {
        channel.bindMobile(bindMobileInfo, captcha, callBack);
    }

    public void getBindInfo(String callbackId, XGGenericCallBack callBack) {
        channel.getBindInfo(callbackId, callBack);
    }

    public void getBindInfoByMobile(String callbackId, XGGenericCallBack callBack) {
        channel.getBindInfoByMobile(callbackId, callBack);
    }

    public void getBindInfoByUid(String callbackId, XGGenericCallBack callBack) {
        channel.getBindInfoByUid(callbackId, callBack);
    }

    public void openAnnounce(Activity activity, XGGenericCallBack callBack, String customParams) {
        // The channel takes customParams before the callback, which is the reverse of this
        // method's order.
        channel.openAnnounce(activity, customParams, callBack);
    }

    public void onOpenAnnouncement() {
        channel.onOpenAnnouncement(genericCallBack);
    }

    public void onCloseAnnouncement() {
        channel.onCloseAnnouncement(genericCallBack);
    }

    public void openWebActivity(Activity activity, String param1, String param2, String param3, String param4,
                                String param5) {
        channel.openWebActivity(activity, param1, param2, param3, param4, param5, genericCallBack);
    }

    public void addLocalNotification(int year, int month, int date, int hourOfDay, int minute, int second,
                                     int intervalInterval, int limitTimes, int timeUnit) {
        // All nine time and repeat values go to the channel unchanged, followed by the stored
        // generic callback.
        channel.addLocalNotification(year, month, date, hourOfDay, minute, second, intervalInterval, limitTimes,
                timeUnit, genericCallBack);
    }

    public void setNoDisturbMode(int fromHour, int fromMinute, int toHour, int toMinute) {
        channel.setNoDisturbMode(fromHour, fromMinute, toHour, toMinute, genericCallBack);
    }

    public void setNotificaitonOnForeground(String enable) {
        channel.setNotificaitonOnForeground(enable, genericCallBack);
    }

    public void setPushCheck(String enable) {
        channel.setPushCheck(enable, genericCallBack);
    }

    public void initXgLiveRtmpUrl(Activity activity, String url, int cachedIndex, XGGenericCallBack callBack) {
        // The game's own callback is used here, while start and stop below report to the stored
        // generic callback.
        channel.initXgLiveRtmpUrl(activity, url, cachedIndex, callBack);
    }

    public void xgLiveStart() {
        channel.xgLiveStart(genericCallBack);
    }

    public void xgLiveStop() {
        channel.xgLiveStop(genericCallBack);
    }

    public void invite(InviteInfo inviteInfo, XGGenericCallBack callBack) {
        channel.invite(inviteInfo, callBack);
    }

    public void requestChallenge(RequestChallengeInfo info, XGGenericCallBack callBack) {
        channel.requestChallenge(info, callBack);
    }

    public void updateAchivement(AchivementInfo info, XGGenericCallBack callBack) {
        channel.updateAchivement(info, callBack);
    }

    public void showAchivement(XGGenericCallBack callBack, String customParams) {
        // The channel takes customParams first, then the callback.
        channel.showAchivement(customParams, callBack);
    }

    public void xgFeedBack(Activity activity, String gameUserId, String content, String contact) {
        // Feedback fields go to the channel unchanged; the result goes to the stored generic
        // callback.
        channel.xgFeedBack(activity, gameUserId, content, contact, genericCallBack);
    }

    public void setResourcePackageName(String packageName) {
        channel.setResourcePackageName(packageName, genericCallBack);
    }

    public void releaseResource(Activity activity, String customParams) {
        // Like most calls here, the result reaches the game through the stored generic callback.
        channel.releaseResource(activity, customParams, genericCallBack);
    }
}
