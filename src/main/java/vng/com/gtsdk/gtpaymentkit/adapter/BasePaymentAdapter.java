/*
 * Base for payment adapters: create builds a concrete adapter from a class name by reflection, and
 * start records the item and listener and marks a payment as in progress. Subclasses finish
 * through onSuccess, onProcessing, onFail or onCancel, each of which clears the flag, notifies the
 * stored listener and closes the SDK. The wallet root URL is held in one static field shared by
 * every adapter.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment.VerifyRewardListener;

public abstract class BasePaymentAdapter {
    /**
     * Static, so a value set through any adapter instance is seen by every other instance and by
     * getWalletRoot.
     */
    private static String WALLET_URL;
    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;


    protected static final int ORDER_SUCCESS = 3;

    protected PaymentListener listener;
    protected PaymentInfo paymentInfo;
    public Boolean isProcessing = false;

    public void setWalletUrl(String url) {
        WALLET_URL = url;
    }

    public static final String getWalletRoot() {

        // The first time no URL has been set, this falls back to one built from the current game
        // ID and keeps it.
        if (WALLET_URL == null)
            WALLET_URL = "https://vi-" + GTSDK.shared.gameInfo.gameID + ".games.example";
        return WALLET_URL;
    }

    /**
     * The class needs a public no-argument constructor. Any failure, such as a missing class, a
     * wrong type or a throwing constructor, is swallowed and null is returned, so callers must
     * check the result.
     */
    public static BasePaymentAdapter create(String pack) {
        try {
            Class<?> clazz = Class.forName(pack);
            Constructor<?> ctor = clazz.getConstructor();
            ctor.setAccessible(true);
            return (BasePaymentAdapter) ctor.newInstance();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * This must run before any on* callback, because those callbacks call the listener stored
     * here.
     */
    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        MainActivity.currentActivity.showHub();
        isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onSuccess() {
        isProcessing = false;
        listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        isProcessing = false;
        listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        isProcessing = false;
        listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        isProcessing = false;
        listener.onCancel();
        GTSDK.shared.close();
    }

    public abstract void verifyRewared(RewardInfo rewardInfo, VerifyRewardListener verifyRewardListener);

    public abstract void checkItemReward(CheckHasRewardListener checkHasRewardListener);
}
