/*
 * Adapts the abstract channel to the GTSDK login, payment, analytics, Facebook social and customer
 * support APIs under one fixed channel id. onCreate has to run first: it stores the Activity that
 * the later analytics, social and support calls use, and it starts GTSDK. Login turns a GTSDK
 * session into an auth string through AuthService. Pay first creates a server order through
 * OrderService, then hands a PaymentInfo built from that order to GTPaymentManager and maps each
 * outcome to a PayCallBack call with its own code. The role events record the current role, and
 * customer support reads it. The generic methods answer through XGGenericCallBack and return a
 * fixed string.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.utils.ParamsPraseUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment.VerifyRewardListener;

public class XGChannelImpl extends XGChannel {
    /**
     * Assigned only in onCreate. Analytics, social and support calls made before onCreate
     * therefore pass a null Activity.
     */
    private Activity activity;
    /**
     * Overwritten on every onEnterGame and onRoleLevelup call, so it always holds the latest role
     * reported.
     */
    private RoleInfo currentRoleInfo;
    /**
     * XGInfo key whose value pay passes to OrderService.createOrder as the game id.
     */
    public static final String KEY_GAMEID = "gameId";
    /**
     * XGInfo key. A value of "true", in any letter case, turns on AppsFlyer debug logging in
     * onCreate.
     */
    public static final String appsflyerDebug = "enableAppflyDebug";

    @Override
    public void onCreate(Activity act) {
        this.activity = act;
        // The comparison is called on the constant, so a null value from XGInfo counts as false
        // instead of throwing.
        if ("true".equalsIgnoreCase(XGInfo.getValue(appsflyerDebug))) {
            XGLog.i("AppsFlyer set Debug mode");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // GTSDK starts with an empty list, and its result arrives later through the listener, not
        // as a return value.
        GTSDK.INIT(activity, new ArrayList<>(),
                new GTSDK.GTSDKListener() {
                    @Override
                    public void onFail(int code, String message) {
                        XGLog.e("GTSDK begin fail code = " + code + " message = " + message);
                        // The init result reaches mUserCallBack only when this channel id counts
                        // as a login channel. A failure is reported as code 1000, with the SDK's
                        // own code passed as a string detail.
                        if(XGChannelUtil.isLoginChannel(XGChannelImpl.this.getChannelId())) {
                            mUserCallBack.onInitFail(1000, message, code + "");
                        }
                    }

                    @Override
                    public void onComplete() {
                        XGLog.e("GTSDK begin success");
                        if(XGChannelUtil.isLoginChannel(XGChannelImpl.this.getChannelId())) {
                            mUserCallBack.onInitSuccess(XGErrorCode.SUCCESS, "Succes.", "");
                        }
                    }
                });

        // This is logged as soon as INIT returns, which may be before either listener method has
        // run.
        XGLog.i("onCreate() finished");
    }

    @Override
    public void login(Activity act, String customInfo) {
        // customInfo is not used. Success or failure comes back only through the listener.
        GTLoginManager.autoLogin(act, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String uid = userInfo.userId;
                final String token = userInfo.sessionId;
                String accountName = userInfo.displayName;
                String loginChannelPlanId = XGChannelUtil.getLoginPlanId();
                // The auth string is built from the login channel and plan ids, with the GTSDK
                // session id as the token, the user id and the display name. It is handed to
                // onLoginSuccess unchanged.
                String authInfo = AuthService.authInfo(XGChannelUtil.getLoginChannelId(), loginChannelPlanId, token, uid, accountName, "");
                mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, authInfo);

                // The login analytics event is sent after the success callback. Type and display
                // name are added only when GTSDK has a current user; otherwise an empty bundle is
                // sent.
                Bundle bundle = new Bundle();
                if(GTSDK.currentUserInfo() != null){
                    bundle.putInt("type", GTSDK.currentUserInfo().type);
                    bundle.putString("displayName", GTSDK.currentUserInfo().displayName);
                }
                GTAnalytics.sendEvent(act).login(bundle);
            }

            @Override
            public void onFail(Error error) {
                // Every login failure maps to code 1100, with the SDK error message as the detail.
                mUserCallBack.onLoginFail(1100, "login failed.",
                        "Error:" + error.getMessage());
            }
        });
    }

    @Override
    public void switchAccount(Activity act, String customInfo) {
        // Switching accounts only logs out. The caller gets onLogoutFinish and must call login
        // again.
        logout(act, customInfo);
    }

    @Override
    public void logout(Activity act, String customInfo) {
        // Success is reported right after GTLoginManager.logout returns, with no result from the
        // SDK checked.
        GTLoginManager.logout(act);
        mUserCallBack.onLogoutFinish(XGErrorCode.SUCCESS, "logout success.");
    }

    @Override
    public void pay(final Activity act, final PayInfo payment, final PayCallBack callback) {
        String channelId = getChannelId();
        String planId = XGChannelUtil.getPayPlanIdByChannelId(channelId);
        // The server order must exist before payment starts, so all GTSDK work happens in
        // onOrderCreated. The same PayCallBack is also passed to OrderService itself.
        OrderService.createOrder(channelId, planId, act, XGInfo.getValue(KEY_GAMEID), payment, new OrderCallBack(){

            @Override
            public void onOrderCreated(final PayInfo payInfo, final CreateOrderResponse createOrderResponse) {
                PaymentInfo paymentInfo = null;
                try {
                    paymentInfo = new PaymentInfo();
                    // If no user is logged in, currentUserInfo() is null and this throws. The
                    // catch below then reports the payment as failure 2000.
                    paymentInfo.setUserID(GTSDK.currentUserInfo().userId);
                    paymentInfo.setServerID(payInfo.getServerId());
                    // The server trade number travels to the SDK behind an "ANDROID|" prefix, so
                    // trade number T1 becomes "ANDROID|T1".
                    paymentInfo.setAddInfo("ANDROID|" + createOrderResponse.getTradeNo());
                    // The pay amount is divided by 100 into a decimal, so 999 becomes 9.99.
                    paymentInfo.setAmount(payInfo.getPayAmount() / 100.0);
                    paymentInfo.setAppTransID(payInfo.getGameTradeNo());
                    String prepayId = createOrderResponse.getData().getPrepayId();
                    // The item id prefers the prepayId from the order response and falls back to
                    // the product id when it is null or empty.
                    if (TextUtils.isEmpty(prepayId)){
                        prepayId = payInfo.getProductId();
                        XGLog.w("The prepayId is null.Currently in use is "+prepayId);
                    }
                    paymentInfo.setItemID(prepayId);
                    paymentInfo.setRoleID(payInfo.getRoleId());
                    paymentInfo.setItemDisplayName(payInfo.getProductName());
                    GTPaymentManager.pay(act, paymentInfo, new PaymentListener() {
                        // One PayResult is shared by all four listener methods. It carries the
                        // game and server trade numbers, and each branch overwrites its code and
                        // message before reporting.
                        PayResult payResult = new PayResult(2000, null, payInfo.getGameTradeNo(),
                                createOrderResponse.getTradeNo(),"","");
                        @Override
                        public void onFail(String channelMsg) {
                            payResult.setCode(2000);
                            payResult.setMsg("Pay failed");
                            payResult.setChannelMsg(channelMsg);
                            callback.onPayFail(payInfo, payResult);
                            XGLog.d("fail in PayCallback. ");
                        }

                        @Override
                        public void onCancel() {
                            // A cancel is reported as code 2100. The server order is cancelled
                            // under the same channel and plan before the caller is told.
                            payResult.setCode(2100);
                            payResult.setMsg("Pay canceled");
                            OrderService.cancelOrder(getChannelId(),
                                    XGChannelUtil.getPayPlanIdByChannelId(getChannelId()),
                                    createOrderResponse);
                            callback.onPayCancel(payInfo, payResult);
                            XGLog.d("cancel in PayCallback. ");
                        }

                        @Override
                        public void onProcessing() {
                            // Code 2090 means the outcome is not yet known. It is reported through
                            // onPayOthers, not as a failure.
                            payResult.setCode(2090);
                            payResult.setMsg("Pay result unkown");
                            callback.onPayOthers(payInfo,payResult);
                            XGLog.d("Processing in PayCallback. ");
                        }

                        @Override
                        public void onSuccess() {

                            // The KH_up analytics event goes out before onPaySuccess, with both
                            // amounts as decimal strings. A payAmount of 1999 and a totalAmount of
                            // 2999 give "19.99" and "29.99".
                            String iKHValue = String.valueOf(payInfo.getPayAmount() / 100.0);
                            String iKHTotal = String.valueOf(payInfo.getTotalAmount() / 100.0);
                            Bundle customParams = new Bundle();
                            customParams.putString("ikhvalue", iKHValue);
                            customParams.putString("ikhtotal", iKHTotal);
                            GTAnalytics.sendEvent(act).customEvent("KH_up", customParams);
                            XGLog.d("end to send KH_up Event. ikhvalue:" + iKHValue + " ikhtotal:" + iKHTotal);

                            payResult.setCode(XGErrorCode.SUCCESS);
                            payResult.setMsg("Succes.");
                            callback.onPaySuccess(payInfo, payResult);


                            XGLog.d("end to PayCallback.");
                        }
                    });

                } catch (Exception e) {
                    // Any exception while building or starting the payment becomes failure 2000
                    // with the exception message. This PayResult is built from the original
                    // payment and carries no server trade number.
                    PayResult payResult = new PayResult(2000,null, payment.getGameTradeNo());
                    payResult.setCode(2000);
                    payResult.setMsg("Pay failed");
                    payResult.setChannelMsg(e.getMessage());
                    callback.onPayFail(payment, payResult);
                }
            }
        }, callback);

    }

    @Override
    public boolean isMethodSupported(String method) {
        // Method names match without regard to letter case. A name not listed here returns false.
        return "getUserProfile".equalsIgnoreCase(method) ||
                "getFriends".equalsIgnoreCase(method) ||
                "inviteFriends".equalsIgnoreCase(method) ||
                "spendVirtualCurrency".equalsIgnoreCase(method) ||
                "earnVirtualCurrency".equalsIgnoreCase(method) ||
                "showCustomerSupport".equalsIgnoreCase(method) ||
                "tutorialBegin".equalsIgnoreCase(method) ||
                "tutorialComplete".equalsIgnoreCase(method);
    }

    @Override
    public void onRoleLevelup(RoleInfo roleInfo) {
        // The role is stored before the level-up event is sent with name, type and level.
        currentRoleInfo = roleInfo;
        Bundle bundle = new Bundle();
        bundle.putString("roleName", currentRoleInfo.getRoleName());
        bundle.putString("roleType", currentRoleInfo.getRoleType());
        bundle.putString("roleLevel", currentRoleInfo.getRoleLevel());
        GTAnalytics.sendEvent(activity).levelUp(bundle);
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        // The superclass handler runs first, then the role is stored and a joinGroup event is sent
        // with the server id and name.
        super.onEnterGame(roleInfo);
        currentRoleInfo = roleInfo;
        Bundle bundle = new Bundle();
        bundle.putString("serverId", roleInfo.getServerId());
        bundle.putString("serverName", roleInfo.getServerName());
        GTAnalytics.sendEvent(activity).joinGroup(bundle);

        // The reward check runs only when the role level is the string "1". Any other level, or a
        // null level, skips it.
        if("1".equalsIgnoreCase(roleInfo.getRoleLevel())){
            GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
                @Override
                public void onError(String message) {
                    XGLog.i("checkItemReward onError , error msg = " +message);
                }

                @Override
                public void onSuccess(boolean isHas) {
                    XGLog.i("checkItemReward onSuccess , isHas = " + isHas);
                    if (isHas) {
                        // Verification uses the current GTSDK user id together with the role's
                        // server and role ids. Each verification outcome is only logged, and
                        // nothing is reported to the game.
                        RewardInfo info = new RewardInfo();
                        info.setUserID(GTSDK.currentUserInfo().userId);
                        info.setServerID(roleInfo.getServerId());
                        info.setRoleID(roleInfo.getRoleId());
                        GTPaymentManager.verifyRewared(info, new VerifyRewardListener() {
                            @Override
                            public void onFinishFailNonRetry(String msg) {
                                XGLog.i("verifyRewared onFinishFailNonRetry , msg = " + msg);
                            }

                            @Override
                            public void onFinishFailToRetry(String msg) {
                                XGLog.i("verifyRewared onFinishFailToRetry , msg = " + msg);
                            }

                            @Override
                            public void onFinishSuccess(String msg) {
                                XGLog.i("verifyRewared onFinishSuccess , msg = " + msg);
                            }
                        });
                    }
                }
            });
        }

    }

    public String inviteFriends(String content, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("Start To inviteFriends.");
        // Invites target app non-users. The method returns "success" at once, and the real result
        // arrives later through genericCallBack.
        GTFacebookSocial.inviteFriends(activity, content, SocialModule.SocialFriendType.APP_NON_USERS, new SocialListener<String[]>() {
            @Override
            public void onSuccess(String[] objects) {
                // The invited ids are copied into a JSONArray in the order the SDK gives them.
                JSONArray ids = new JSONArray();
                for(String object :objects){
                    ids.put(object);
                }
                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, ids);
            }

            @Override
            public void onCancel() {
                // Cancel and failure both use code 9999 and pass a message string in place of
                // data.
                genericCallBack.onXGGenericCallBack(9999, customInfo, "inviteFriends canceled.");
            }

            @Override
            public void onFail(String message) {
                genericCallBack.onXGGenericCallBack(9999, customInfo, "inviteFriends failed. Exception is "+message);
            }
        });
        return "success";
    }

    public String getUserProfile(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("start to getUserFBProfile.");
        GTFacebookSocial.getProfile(activity, new SocialListener<SocialUserInfo>() {
            @Override
            public void onSuccess(SocialUserInfo socialUserInfo) {
                // On success, the profile is converted to JSON by ParamsPraseUtils and passed on
                // with code SUCCESS.
                JSONObject profile = ParamsPraseUtils.getUserProfile(socialUserInfo);
                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, profile);
            }

            @Override
            public void onCancel() {
                XGLog.w("Get User Profile On Error.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getUserProfile failed.");
            }

            @Override
            public void onFail(String message) {
                XGLog.w("Get User Profile On Error.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getUserProfile failed." + message);
            }
        });
        return "success";
    }

    public String getFriends(String jsonParams, final XGGenericCallBack genericCallBack, final String customInfo) {
        // Offset 0 and limit 20 stay in effect when a key is missing or the JSON cannot be parsed.
        // The request's "count" key sets the limit, so {"offset":40} gives offset 40 and limit 20.
        int offset = 0;
        int limit = 20;


        XGLog.i("start to getFriends.");
        try {
            JSONObject json = new JSONObject(jsonParams);
            offset = json.optInt("offset", 0);
            limit = json.optInt("count", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        GTFacebookSocial.getFriends(activity, offset, limit, new SocialListener<SocialUserInfo[]>() {
            @Override
            public void onSuccess(SocialUserInfo[] socialUserInfos) {

                XGLog.i("Start to parse friends Response.");
                JSONArray friendsArray = ParamsPraseUtils.getFriends(socialUserInfos);
                XGLog.i("Get Playing Friends Success. Count Is " + friendsArray.length());
                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, friendsArray);
            }

            @Override
            public void onCancel() {
                XGLog.i("Get Playing Friends On Cancel.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getPlayingFriends Cancel.");
            }

            @Override
            public void onFail(String message) {
                XGLog.i("Get Playing Friends On Error.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getPlayingFriends fail." + message);
            }
        });

        return "success";
    }

    @Override
    public String getChannelId() {
        // This fixed id is what pay uses to create and cancel orders and what onCreate uses for
        // the login-channel check.
        return "vngjw1mhk";
    }

    @Override
    public boolean share(Activity activity, ShareInfo shareInfo, final ShareCallBack shareCallBack) {
        // One raw listener serves both the photo and the link paths, and a cancel is reported to
        // shareCallBack as a failure.
        SocialListener listener = new SocialListener() {
            @Override
            public void onSuccess(Object o) {
                shareCallBack.onShareSuccess("share success.");
            }

            @Override
            public void onCancel() {
                shareCallBack.onShareFail("share canceled.");
            }

            @Override
            public void onFail(String message) {
                shareCallBack.onShareFail("share failed." + message);
            }
        };
        // A photo is shared only when the path is set and decodes to a Bitmap; otherwise the link
        // is shared. Both paths return true before the share result is known.
        if (!TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
            XGLog.i("share photo to facebook by picture path.");
            Bitmap bitmap = BitmapFactory.decodeFile(shareInfo.getSharePicturePath());
            if (bitmap != null) {
                GTFacebookSocial.sharePhoto(activity, bitmap, "", listener);
                return true;
            }
        }

        GTFacebookSocial.customShareLink(activity, shareInfo.getShareLinkUrl(), listener);
        return true;
    }

    @Override
    public void onActivityResult(Activity activity, int request, int resultCode, Intent intent) {
       // The method only delegates to the superclass, and GTSDK is not given the result here.
       super.onActivityResult(activity, request, resultCode, intent);
    }

    public String showCustomerSupport(String extraInfo, final XGGenericCallBack genericCallBack,
                                      final String customInfo) {

        CustomerSupportInfo customerSupportInfo = new CustomerSupportInfo();
        // currentRoleInfo is set by onEnterGame or onRoleLevelup; before either runs, the role
        // fields stay empty.
        if (currentRoleInfo != null) {
            customerSupportInfo.setRoleName(currentRoleInfo.getRoleName());
            customerSupportInfo.setLevel(currentRoleInfo.getRoleLevel());
            customerSupportInfo.setGuild(currentRoleInfo.getUid());
            customerSupportInfo.setServerId(currentRoleInfo.getServerId());
        }
        // The XG device id goes into the ticket content.
        customerSupportInfo.setContent(XGInfo.getXGDeviceId());
        GTSDK.showCustomerSuppport(activity, customerSupportInfo, new CustomerSupportListener() {
            @Override
            public void onError(Error error) {
                genericCallBack.onXGGenericCallBack(9999, customInfo,
                        "showCustomerSupport error , error msg = " + error.getMessage());
            }

            @Override
            public void onComplete() {
                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "showCustomerSupport success");
            }
        });

        // Unlike the other generic methods, this returns the method name, not "success".
        return "showCustomerSupport";
    }

    public String customEvent(String content, final XGGenericCallBack callback, final String customInfo) {
        String eventType = "customEvent";
        Bundle params = new Bundle();
        try {
            JSONObject jsonobject = new JSONObject(content);
            // If "eventType" is absent, the "customEvent" default stays.
            eventType = jsonobject.optString("eventType", eventType);

            // the "eventType" key is taken as the event type and is not forwarded
            Iterator<String> iterator = jsonobject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                if (!"eventType".equals(key)) {
                    // Values are stored as strings via toString, so {"level":5} is put as "5", and
                    // a nested object is put as its JSON text.
                    params.putString(key, jsonobject.get(key).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent and success is reported even when parsing failed. In that case the
        // type stays "customEvent" and the bundle holds only the keys copied before the error.
        GTAnalytics.sendEvent(activity).customEvent(eventType, params);
        callback.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "UploadData success");
        return "success";
    }

    public String spendVirtualCurrency(String content, final XGGenericCallBack callback, final String customInfo) {
        XGLog.i("Start To spendVirtualCurrency.");
        // The bundle comes from getBundleByJSONString. Success is reported no matter what the
        // analytics call does.
        Bundle params = getBundleByJSONString(content);
        GTAnalytics.sendEvent(activity).spendVirtualCurrency(params);
        callback.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "spend virtual currency success");
        return "success";
    }

    public String earnVirtualCurrency(String content, final XGGenericCallBack callback, final String customInfo) {
        XGLog.i("Start To earnVirtualCurrency.");
        // The same bundle conversion as spendVirtualCurrency, sent as an earn event. Success is
        // reported unconditionally.
        Bundle params = getBundleByJSONString(content);
        GTAnalytics.sendEvent(activity).earnVirtualCurrency(params);
        callback.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "earn virtual currency success");
        return "success";
    }

    public String tutorialBegin(String content, final XGGenericCallBack callback, final String customInfo) {
        XGLog.i("Start To tutorialBegin.");
        // The bundle is built from the same JSON conversion and sent as a tutorialBegin event.
        // Success is reported unconditionally.
        Bundle params = getBundleByJSONString(content);
        GTAnalytics.sendEvent(activity).tutorialBegin(params);
        callback.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "tutorial begin success");
        return "success";
    }

    public String tutorialComplete(String content, final XGGenericCallBack callback, final String customInfo) {
        XGLog.i("Start To tutorialComplete.");
        // The bundle is built from the same JSON conversion and sent as a tutorialComplete event.
        // Success is reported unconditionally.
        Bundle params = getBundleByJSONString(content);
        GTAnalytics.sendEvent(activity).tutorialComplete(params);
        callback.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "tutorial complete success");
        return "success";
    }

    /**
     * Copies every top-level key as a string value, so {"amount":10,"name":"gold"} becomes "10"
     * and "gold". Text that is not valid JSON yields an empty bundle, because the parse error is
     * caught and logged.
     */
    public Bundle getBundleByJSONString(String json){
        XGLog.i("getBundleByJSONString: "+ json);
        Bundle params = new Bundle();
        try {
            JSONObject jsonobject = new JSONObject(json);
            Iterator<String> iterator = jsonobject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                XGLog.i("bundle put key: " + key + " value: " + jsonobject.get(key).toString());
                params.putString(key, jsonobject.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
