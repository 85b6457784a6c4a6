/*
 * Forwards game analytics events to three places: a WebSocket channel (general SDK, Facebook or
 * Firebase), the Facebook AppEventsLogger and the FirebaseAnalytics logger. A single shared
 * instance builds the sockets and the two loggers when it is created. Each event method fills or
 * amends a Bundle and hands it to facebookCustomEvent or firebaseCustomEvent, or logs it directly.
 * Those methods add platform IDs, send the bundle as JSON on the matching socket, and then log it
 * to the platform SDK. stop disconnects every socket that was opened.
 */
package vng.com.gtsdk.core.analytic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.socket.GTWebSocket;

public class GTAnalytics {

    /**
     * Keys are "socketSDK", "socketFacebook" and "socketFirebase". A key maps to null when its
     * token was empty, and it is absent when socket setup threw before reaching it.
     */
    private HashMap<String,GTWebSocket> sockets = new HashMap<>();
    /**
     * Holds the shared instance. sendEvent and getInstance create it only when it is null; init
     * replaces it every time.
     */
    public static GTAnalytics instance;
    /**
     * Stays null when the instance was built by getInstance (no Context), or when the Facebook
     * class is not found at runtime.
     */
    private AppEventsLogger facebookAnalytics = null;
    private FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Context-free constructor: it opens the sockets but leaves both loggers null. Methods guarded
     * by a null logger check then send nothing, even on the socket.
     */
    private GTAnalytics() {
        try {
            // Puts run in order inside one try, so an exception on one token skips the later keys
            // while keeping the earlier ones. A null token throws NullPointerException on isEmpty,
            // and the catch-all below absorbs it.
            sockets.put("socketSDK", initSocketSDK("/sdk", GTSDK.shared.gameInfo.clientToken));
            sockets.put("socketFacebook", initSocketSDK("/sdk-facebook", GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put("socketFirebase", initSocketSDK("/sdk-google", GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GTAnalytics(Context context) {
        try {
            sockets.put("socketSDK", initSocketSDK("/sdk", GTSDK.shared.gameInfo.clientToken));
            sockets.put("socketFacebook", initSocketSDK("/sdk-facebook", GTSDK.shared.gameInfo.facebookClientToken));
            sockets.put("socketFirebase", initSocketSDK("/sdk-google", GTSDK.shared.gameInfo.googleFirebaseClientToken));
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checks that the class is present before creating each logger, so an app built without
        // one of the SDKs still gets the other logger and the sockets.
        if(Utils.isClass("com.facebook.appevents.AppEventsLogger"))
        {
            facebookAnalytics = AppEventsLogger.newLogger(context);
        }
        if(Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }


    }

    /**
     * Despite the name this sends nothing; it returns the shared instance and builds it with
     * loggers only if none exists yet. If getInstance ran first, the Context-less instance is
     * returned and its loggers stay null.
     */
    public static GTAnalytics sendEvent(Context context)
    {
        if(instance==null)
        {
            instance = new GTAnalytics(context);
        }
        return instance;
    }

    public static GTAnalytics getInstance()
    {
        if(instance==null)
        {
            instance = new GTAnalytics();
        }
        return instance;
    }

    /**
     * Builds a new instance unconditionally, opening fresh sockets whether or not one already
     * existed.
     */
    public static void init(Context context) {
        instance = new GTAnalytics(context);
    }

    /**
     * The mode string is set as the socket mode, e.g. "/sdk-facebook" for the Facebook channel. An
     * empty token yields null instead of a socket, which callers check for before sending.
     */
    private GTWebSocket initSocketSDK(String mode, String token) throws Exception {

        GTWebSocket socket = null;
        Log.d("GTSDK_Socket", "initSocketSDK");
        if (token.isEmpty()) {
            Log.d("GTSDK_Socket", "Token is empty, please check your key in GTSDK.json");
        }
        else
        {
            // Mode and token must be set before init and connect, since both are configured from
            // them.
            socket = new GTWebSocket();
            socket.setMode(mode);
            socket.setToken(token);
            socket.init();
            socket.connect();
        }

        return socket;
    }

    // region FACEBOOK
    public void facebookEventJoinGroup(Bundle data)
    {
        // facebookCustomEvent overwrites EventType with its event name, so the JSON sent on the
        // socket carries "join_group", not "joinGroup". The caller's Bundle is changed in place
        // and keeps these keys.
        data.putString( "EventType","joinGroup");

        // No logger check here; facebookCustomEvent still sends on the Facebook socket when the
        // logger is null.
        facebookCustomEvent("join_group",data);
    }
    public void facebookEventLogin(Bundle data)
    {
        data.putString( "EventType","login");

        facebookCustomEvent("login",data);
    }
    public void facebookEventTutorialBegin(Bundle data)
    {
        data.putString( "EventType","tutorialBegin");
        facebookCustomEvent("tutorial_begin",data);
    }
    public void facebookEventTutorialComplete(Bundle data)
    {
        data.putString( "EventType","tutorialComplete");
        facebookCustomEvent("tutorial_complete",data);
    }
    public void facebookEventLevelUp(Bundle data)
    {
        data.putString( "EventType","levelUp");
        facebookCustomEvent("level_up",data);
    }
    public void facebookEventEarnVirtualCurrency(Bundle data)
    {
        data.putString( "EventType","earnVirtualCurrency");
        facebookCustomEvent("earn_virtual_currency",data);
    }
    public void facebookEventSpendVirtualCurrency(Bundle data)
    {
        data.putString( "EventType","spendVirtualCurrency");
        facebookCustomEvent("spend_virtual_currency",data);
    }
    /**
     * The typed Facebook events below send only when facebookAnalytics exists; otherwise neither
     * the socket nor the logger gets the event.
     */
    public void facebookEventAchievedLevel(String gameRoleId, String gameServerId, String achievedLevel)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();
            data.putString("fb_level", achievedLevel);
            data.putString("game_role_id", gameRoleId);
            data.putString("game_server_id", gameServerId);
            // A null or empty userId is stored as "", so the key is always present.
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);
            facebookCustomEvent("fb_mobile_level_achieved", data);
        }
    }
    public void facebookEventCompletedRegistration(String registrationMethod, String vnggameUserId)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();
            data.putString("fb_registration_method", registrationMethod);
            data.putString("vng_ge_user_id", vnggameUserId);
            facebookCustomEvent("fb_mobile_complete_registration", data);
        }
    }
    public void facebookEventCompletedTurorial(String gameRoleId, String gameServerId, boolean completed)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();

            // The role ID is reused as the content ID.
            data.putString("fb_content_id", gameRoleId);
            // The flag is sent as text, "1" for completed and "0" otherwise.
            data.putString(
                    "fb_success",
                    completed ? "1" : "0");
            data.putString("game_role_id", gameRoleId);
            data.putString("game_server_id", gameServerId);
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);

            String eventName = "fb_mobile_tutorial_completion";

            facebookCustomEvent(eventName, data);
        }
    }
    public void facebookEventUnlockedAchievement(String gameRoleId, String gameServerId, String description)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();

            data.putString(
                    "fb_description",
                    description);
            data.putString("game_role_id", gameRoleId);
            data.putString("game_server_id", gameServerId);
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);

            String eventName = "fb_mobile_achievement_unlocked";
            facebookCustomEvent(eventName, data);
        }
    }
    /**
     * Skips facebookCustomEvent so it can call logEvent with a value to sum, which means the
     * Facebook ID lookup is repeated here.
     */
    public void facebookEventInitiatedCheckout(String skuItem, double value ,String currency)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();
            data.putString("fb_content_id", skuItem);
            data.putString("fb_content_type", "IAP");
            data.putString("fb_num_items", "1");
            data.putString("fb_payment_info_available", "1");
            data.putString("fb_currency", currency);
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);
            data.putString("EventType","fb_mobile_initiated_checkout");

            //set socialID
            SocialModule facebookSocial = GTSocialManager.shared.getModule("Facebook");
            if(facebookSocial !=null)
            {
                String facebookID = facebookSocial.socialAppID;
                if(!TextUtils.isEmpty(facebookID)) {
                    data.putString("fb_facebook_id", facebookID);
                    data.putString("vng_ge_facebook_id", facebookID);
                }
            }

            // Logged before fb_price is added, so only the socket copy carries the price; e.g.
            // value 0.99 is sent as fb_price "0.99".
            facebookAnalytics.logEvent("fb_mobile_initiated_checkout", value, data);

            data.putString("fb_price", String.valueOf(value));

            if(sockets.get("socketFacebook")!=null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(data));
            }
        }

    }
    /**
     * Uses the logger's purchase call, which takes the amount and currency as typed values instead
     * of Bundle entries.
     */
    public void facebookEventPurchased(String skuItem, double value ,String currency)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();
            data.putString("fb_num_items", "1");
            data.putString("fb_content_type", "IAP");
            data.putString("fb_content_id", skuItem);
            data.putString("fb_currency", currency);
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);
            data.putString("EventType","fb_mobile_purchase");
            //set socialID
            SocialModule facebookSocial = GTSocialManager.shared.getModule("Facebook");
            if(facebookSocial !=null)
            {
                String facebookID = facebookSocial.socialAppID;
                if(!TextUtils.isEmpty(facebookID)) {
                    data.putString("fb_facebook_id", facebookID);
                    data.putString("vng_ge_facebook_id", facebookID);
                }
            }
            // DECIMAL64 rounds the double to 16 significant digits before it becomes the purchase
            // amount.
            final BigDecimal sendAmount = new BigDecimal(value, MathContext.DECIMAL64);
            // Currency.getInstance needs an ISO 4217 code such as "USD"; an unknown code throws
            // IllegalArgumentException and a null code throws NullPointerException, and neither is
            // caught here.
            final Currency sendCurrency = Currency.getInstance(currency);
            facebookAnalytics.logPurchase(sendAmount , sendCurrency, data);
            // As with checkout, the price is added after logging, so it reaches only the socket.
            data.putString("fb_price", String.valueOf(value));
            if(sockets.get("socketFacebook")!=null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(data));
            }
        }
    }
    public void facebookEventSpentCredits(String gameRoleId, String gameServerId, String spentValue, String spentCurrency)
    {
        if (facebookAnalytics != null) {
            Bundle data = new Bundle();
            // The spent amount goes in as the content ID and the currency as the content type.
            data.putString(
                    "fb_content_id",
                    spentValue);
            data.putString(
                    "fb_content_type",
                    spentCurrency);

            data.putString("game_role_id", gameRoleId);
            data.putString("game_server_id", gameServerId);
            data.putString("vng_ge_user_id", TextUtils.isEmpty(GTSDK.currentUserInfo().userId) ? "" : GTSDK.currentUserInfo().userId);

            String eventName = "fb_mobile_spent_credits";
            facebookCustomEvent(eventName, data);
        }
    }
    /**
     * Common Facebook path: it stamps EventType, adds the Facebook app ID when the module has one,
     * sends on the socket, and then logs. An empty name sends nothing and a null name throws.
     */
    public void facebookCustomEvent(String eventName, Bundle data)
    {
        if(!eventName.isEmpty()) {
            data.putString("EventType", eventName);
            SocialModule facebookSocial = GTSocialManager.shared.getModule("Facebook");
            if(facebookSocial !=null)
            {
                String facebookID = facebookSocial.socialAppID;
                // When the module exists but has no app ID, both ID keys are left out, not set to
                // empty.
                if(!TextUtils.isEmpty(facebookID)) {
                    data.putString("fb_facebook_id", facebookID);
                    data.putString("vng_ge_facebook_id", facebookID);
                }
            }

            // The socket is tried first and independently of the logger, so either can be missing
            // without blocking the other.
            if(sockets.get("socketFacebook")!=null) {
                sockets.get("socketFacebook").sendMessage(Utils.convertBundleToJson(data));
            }
            if (facebookAnalytics != null){
                facebookAnalytics.logEvent(eventName, data);
            }
        }
        else
        {
            Log.d("VNGLog","FA  can't send because eventNAME  is empty");
        }
    }
    //endregion

    // region Firebase
    public void firebaseEventJoinGroup(Bundle data)
    {
        // Unlike the Facebook wrappers, these check only that the Firebase class is present;
        // firebaseCustomEvent then checks the logger itself. EventType is still overwritten with
        // the snake_case name.
        data.putString( "EventType","joinGroup");

        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("join_group",data);
    }
    public void firebaseEventLogin(Bundle data)
    {
        data.putString( "EventType","login");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("login",data);
    }
    public void firebaseEventTutorialBegin(Bundle data)
    {
        data.putString( "EventType","tutorialBegin");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("tutorial_begin",data);
    }
    public void firebaseEventTutorialComplete(Bundle data)
    {
        data.putString( "EventType","tutorialComplete");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("tutorial_complete",data);
    }
    public void firebaseEventLevelUp(Bundle data)
    {
        data.putString( "EventType","levelUp");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("level_up",data);
    }
    public void firebaseEventSpendVirtualCurrency(Bundle data)
    {
        data.putString( "EventType","spendVirtualCurrency");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("spend_virtual_currency",data);
    }
    public void firebaseEventEarnVirtualCurrency(Bundle data)
    {
        data.putString( "EventType","earnVirtualCurrency");
        if (Utils.isClass("com.google.firebase.analytics.FirebaseAnalytics"))
            firebaseCustomEvent("earn_virtual_currency",data);
    }
    /**
     * Common Firebase path: it stamps EventType, adds the Firebase IDs, sends on the Firebase
     * socket, and then logs to FirebaseAnalytics if that exists.
     */
    public void firebaseCustomEvent(String eventNAME, Bundle data)
    {
        if(!eventNAME.isEmpty()) {
            data.putString( "EventType",eventNAME);
            // The Firebase ID is added under two keys only when it is non-empty.
            if(!TextUtils.isEmpty(Utils.getFirebaseID())) {
                data.putString("frb_firebase_id", Utils.getFirebaseID());
                data.putString("vng_ge_firebase_id", Utils.getFirebaseID());
            }
            // The app instance ID is always written, even when the field holds null.
            data.putString("frb_firebase_app_instance_id", Utils.firebaseAppInstanceId);

            if(sockets.get("socketFirebase")!=null) {
                sockets.get("socketFirebase").sendMessage(Utils.convertBundleToJson(data));
            }
            if (firebaseAnalytics != null){
                firebaseAnalytics.logEvent(eventNAME, data);
            }
        }
        else
        {
            Log.d("VNGLog","FA  can't send because eventNAME  is empty");
        }
    }
    //endregion

    // region SDK flow
    public void sendLogDPSDK(JSONObject data)
    {
        if(sockets!=null && sockets.get("socketSDK")!=null)
            sockets.get("socketSDK").sendMessage(data);
    }
    //endregion

    public void stop() {
        Log.d("GTSDK_Socket", "GTSocket :  onStop");
        for (Map.Entry<String,GTWebSocket>socket : sockets.entrySet())
        {
            if(socket.getValue()!=null)
                socket.getValue().disconnect();

        }
    }

    //region DEPRECATED
    @Deprecated
    public void joinGroup(Bundle data) {
        firebaseEventJoinGroup(data);
    }

    @Deprecated
    public void login(Bundle data) {
        firebaseEventLogin(data);
    }

    @Deprecated
    public void tutorialBegin(Bundle data) {

        firebaseEventTutorialBegin(data);
    }

    @Deprecated
    public void tutorialComplete(Bundle data) {
        firebaseEventTutorialComplete(data);
    }

    @Deprecated
    public void levelUp(Bundle data) {
        firebaseEventLevelUp(data);
    }

    @Deprecated
    public void spendVirtualCurrency(Bundle data) {

        firebaseEventSpendVirtualCurrency(data);
    }

    @Deprecated
    public void earnVirtualCurrency(Bundle data) {
        firebaseEventEarnVirtualCurrency(data);
    }

    /**
     * Same empty and null event-name rules as firebaseCustomEvent.
     */
    @Deprecated
    public void customEvent(String eventNAME, Bundle data) {

        firebaseCustomEvent(eventNAME, data);
    }
    //endregion
}
