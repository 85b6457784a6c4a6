package com.syverio.client.inner;

import android.app.Activity;
import android.content.Intent;

import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGLog;

/**
 * Base of a channel: SYVERIO hands every game call to it. A channel implements init, account,
 * pay, share, its generic methods and the role level-up, and overrides what else it supports; the
 * defaults here answer the game that the feature is not supported (XGErrorCode.NOT_SUPPORTED
 * through the callback given), and exit falls back to the game's own exit dialog.
 */
public abstract class XGChannel {
    /** Set by SYVERIO before onCreate, so init results always have a receiver. */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        // Replaces any earlier callback.
        this.mUserCallBack = userCallBack;
    }

    public abstract void onCreate(Activity activity);

    public abstract void login(Activity activity, String customParams);

    public abstract void logout(Activity activity, String customParams);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    public abstract String getChannelId();

    public abstract void switchAccount(Activity activity, String customParams);

    /** The channel has no exit dialog: the game shows its own. */
    public void exit(Activity activity, ExitCallBack exitCallBack, String customParams) {
        // A null exitCallBack throws here. The game then runs its own exit flow.
        exitCallBack.onNoChannelExiter();
    }

    public abstract boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack);

    /** Tells whether the channel has the generic method of that name. */
    public abstract boolean isMethodSupported(String method);

    public void onEnterGame(RoleInfo roleInfo) {
        // The default only logs; a channel with nothing to do on role enter need not override it.
        XGLog.d("channel " + getChannelId() + " onEnterGame " + roleInfo);
    }

    public abstract void onRoleLevelup(RoleInfo roleInfo);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The default only logs the two codes; data is not read.
        XGLog.d("channel " + getChannelId() + " onActivityResult " + requestCode + "/" + resultCode);
    }

    /** Answers the game that the channel holds no work for the feature. */
    protected void notSupported(String feature, XGGenericCallBack callBack, String customInfo) {
        // The warning is logged even without a callback. A null callback just gets no answer.
        XGLog.w(feature + " is not supported by channel " + getChannelId());
        if (callBack != null) {
            // customInfo goes back to the game unchanged beside the NOT_SUPPORTED code.
            callBack.onXGGenericCallBack(XGErrorCode.NOT_SUPPORTED, customInfo, feature + " is not supported");
        }
    }

    public void bindAccount(Activity activity, String customParams, XGGenericCallBack callBack) {
        notSupported("bindAccount", callBack, customParams);
    }

    public void openUserCenter(Activity activity, String customParams, XGGenericCallBack callBack) {
        notSupported("openUserCenter", callBack, customParams);
    }

    public void exchangeGiftCode(String uid, String roleId, String zoneId, String serverId, String giftCode,
                                 XGGenericCallBack callBack) {
        // The gift code, not a custom string, is what goes back as customInfo.
        notSupported("exchangeGiftCode", callBack, giftCode);
    }

    public void sendCaptcha(BindMobileInfo bindMobileInfo, XGGenericCallBack callBack) {
        // Defaults that take no custom string from the game hand back null as customInfo.
        notSupported("sendCaptcha", callBack, null);
    }

    public void bindMobile(BindMobileInfo bindMobileInfo, String captcha, XGGenericCallBack callBack) {
        notSupported("bindMobile", callBack, null);
    }

    public void getBindInfo(String callbackId, XGGenericCallBack callBack) {
        // callbackId goes back as customInfo, as in the two getBindInfo methods below.
        notSupported("getBindInfo", callBack, callbackId);
    }

    public void getBindInfoByMobile(String callbackId, XGGenericCallBack callBack) {
        notSupported("getBindInfoByMobile", callBack, callbackId);
    }

    public void getBindInfoByUid(String callbackId, XGGenericCallBack callBack) {
        notSupported("getBindInfoByUid", callBack, callbackId);
    }

    public void openAnnounce(Activity activity, String customParams, XGGenericCallBack callBack) {
        notSupported("openAnnounce", callBack, customParams);
    }

    public void onOpenAnnouncement(XGGenericCallBack callBack) {
        notSupported("onOpenAnnouncement", callBack, null);
    }

    public void onCloseAnnouncement(XGGenericCallBack callBack) {
        notSupported("onCloseAnnouncement", callBack, null);
    }

    public void openWebActivity(Activity activity, String param1, String param2, String param3, String param4,
                                String param5, XGGenericCallBack callBack) {
        // None of the five params is read; the answer is the same whatever they hold.
        notSupported("openWebActivity", callBack, null);
    }

    public void addLocalNotification(int year, int month, int date, int hourOfDay, int minute, int second,
                                     int intervalInterval, int limitTimes, int timeUnit, XGGenericCallBack callBack) {
        // The date and interval values are not checked; the call is answered as not supported
        // whatever they are.
        notSupported("addLocalNotification", callBack, null);
    }

    public void setNoDisturbMode(int fromHour, int fromMinute, int toHour, int toMinute, XGGenericCallBack callBack) {
        notSupported("setNoDisturbMode", callBack, null);
    }

    public void setNotificaitonOnForeground(String enable, XGGenericCallBack callBack) {
        notSupported("setNotificaitonOnForeground", callBack, null);
    }

    public void setPushCheck(String enable, XGGenericCallBack callBack) {
        notSupported("setPushCheck", callBack, null);
    }

    public void initXgLiveRtmpUrl(Activity activity, String url, int cachedIndex, XGGenericCallBack callBack) {
        notSupported("initXgLiveRtmpUrl", callBack, null);
    }

    public void xgLiveStart(XGGenericCallBack callBack) {
        notSupported("xgLiveStart", callBack, null);
    }

    public void xgLiveStop(XGGenericCallBack callBack) {
        notSupported("xgLiveStop", callBack, null);
    }

    public void invite(InviteInfo inviteInfo, XGGenericCallBack callBack) {
        notSupported("invite", callBack, null);
    }

    public void requestChallenge(RequestChallengeInfo info, XGGenericCallBack callBack) {
        notSupported("requestChallenge", callBack, null);
    }

    public void updateAchivement(AchivementInfo info, XGGenericCallBack callBack) {
        notSupported("updateAchivement", callBack, null);
    }

    public void showAchivement(String customParams, XGGenericCallBack callBack) {
        notSupported("showAchivement", callBack, customParams);
    }

    public void xgFeedBack(Activity activity, String gameUserId, String content, String contact,
                           XGGenericCallBack callBack) {
        notSupported("xgFeedBack", callBack, null);
    }

    public void setResourcePackageName(String packageName, XGGenericCallBack callBack) {
        // packageName goes back as customInfo.
        notSupported("setResourcePackageName", callBack, packageName);
    }

    public void releaseResource(Activity activity, String customParams, XGGenericCallBack callBack) {
        notSupported("releaseResource", callBack, customParams);
    }
}
