package vng.com.gtsdk.gtpaymentkit;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.GameSdkTestSupport;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.process.RetryReceipt;
import vng.com.gtsdk.gtpaymentkit.process.StorePayment;

import static org.junit.Assert.assertTrue;

/** Shared steps of the payment tests: a started SDK, a purchase, waiting, the alert's button. */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /** A game activity with the SDK started and the payment kit as on a fresh start (store stand-in reset too). */
    static Activity game() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        if (GTSDK.shared == null) {
            GTSDK.INIT(game, new ArrayList<String>(), new GTSDK.GTSDKListener() {
                public void onComplete() {
                }

                public void onFail(int code, String message) {
                }
            });
            Robolectric.buildActivity(PermissionActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
        }
        Utils.setActivity(game);
        GameSdkTestSupport.signIn("u1001");
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
        }
        BillingStandIn.reset();
        restart();
        return game;
    }

    /** The payment kit as after an app restart: its retry queue reloaded from what it saved. */
    static void restart() throws Exception {
        Field timer = RetryReceipt.class.getDeclaredField("mCountDownTimer");
        timer.setAccessible(true);
        Object old = timer.get(RetryReceipt.getInstance());
        if (old != null) {
            ((android.os.CountDownTimer) old).cancel();
        }
        Field instance = RetryReceipt.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StorePayment.getInstance().destroy();
        GTPaymentManager.init();
    }

    static PaymentInfo item(String productId, String appTransID) {
        PaymentInfo info = new PaymentInfo("s1", productId, appTransID, "", 0.0, productId);
        info.setUserID("u1001");
        info.setRoleID("r1");
        return info;
    }

    /** Starts a purchase as the game does and opens the SDK screen it asks for; the listener records the outcome. */
    static String[] pay(Activity game, PaymentInfo info) {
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
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        if (next != null) {
            Robolectric.buildActivity(MainActivity.class, next).setup();
        }
        return outcome;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10);
    }

    /** Runs the main looper until done, its clock following the wall clock as on a device (timers are due then). */
    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + seconds * 1000L;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean() && last < end) {
            Thread.sleep(25);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the SDK's alert, taps its button and gives back the alert's message. */
    static String tapAlert() throws InterruptedException {
        waitFor(() -> GameSdkTestSupport.alert() != null);
        String message = GameSdkTestSupport.alert();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.boxBtn)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }
}
