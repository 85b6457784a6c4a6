package vng.com.gtsdk.gtpaymentkit;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.process.RetryReceipt;
import vng.com.gtsdk.gtpaymentkit.process.StorePayment;

/** Shared steps of the payment tests: a started SDK and a purchase. */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /** A game activity with the SDK started and the payment kit as on a fresh start (store stand-in reset too). */
    static Activity game() throws Exception {
        Activity game = GameSdkTestSupport.start();
        GameSdkTestSupport.signIn("u1001");
        // The store is reset before restart so that the reloaded kit starts against an empty
        // store.
        BillingStandIn.reset();
        restart();
        return game;
    }

    /** The payment kit as after an app restart: its retry queue reloaded from what it saved. */
    static void restart() throws Exception {
        // The timer of the old retry instance is cancelled; left running, it could fire during a
        // later test.
        Field timer = RetryReceipt.class.getDeclaredField("mCountDownTimer");
        timer.setAccessible(true);
        Object old = timer.get(RetryReceipt.getInstance());
        if (old != null) {
            ((android.os.CountDownTimer) old).cancel();
        }
        Field instance = RetryReceipt.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new one that reloads the saved
        // queue.
        instance.set(null, null);
        // StorePayment is destroyed before init so that init sets it up again.
        StorePayment.getInstance().destroy();
        GTPaymentManager.init();
    }

    static PaymentInfo item(String productId, String appTransID) {
        // The price is 0.0; the amount charged comes from the store product.
        PaymentInfo info = new PaymentInfo("s1", productId, appTransID, "", 0.0, productId);
        info.setUserID("u1001");
        info.setRoleID("r1");
        return info;
    }

    /** Starts a purchase as the game does and opens the SDK screen it asks for; the listener records the outcome. */
    static String[] pay(Activity game, PaymentInfo info) {
        String[] outcome = request(game, info);
        openScreen(game);
        return outcome;
    }

    /** Starts a purchase as the game does, leaving the SDK screen it asks for unopened. */
    static String[] request(Activity game, PaymentInfo info) {
        final String[] outcome = new String[1];
        GTPaymentManager.pay(game, info, new PaymentListener() {
            public void onSuccess() {
                outcome[0] = "success";
            }

            public void onFail(String message) {
                outcome[0] = "fail: " + message;
            }

            public void onCancel() {
                outcome[0] = "cancel";
            }

            public void onProcessing() {
                outcome[0] = "processing";
            }
        });
        return outcome;
    }

    /** Opens the SDK screen that a purchase asked for, if any. */
    static void openScreen(Activity game) {
        // getNextStartedActivity consumes the intent; it is null when pay asked for no screen.
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        if (next != null) {
            // setup takes the activity through create, start and resume, so the screen runs.
            Robolectric.buildActivity(MainActivity.class, next).setup();
        }
    }
}
