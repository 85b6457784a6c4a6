package vng.com.gtsdk;

import android.app.Activity;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment.VerifyRewardListener;

/**
 * Entry points of the payment kit. The adapter is built by name in init; it is null when the kit is
 * absent or has no clientKey, and every call then fails through its listener.
 */
public class GTPaymentManager {
    /**
     * Stays null until init runs.
     */
    private static BasePaymentAdapter adapter;

    public static void init() {
        // Must run before pay, checkItemReward or verifyRewared. Until then, each of them fails
        // through its listener.
        adapter = BasePaymentAdapter.create("vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter");
    }

    /**
     * The purchase runs on the SDK screen: the adapter shows its hud there and closes it when done.
     */
    public static void pay(Activity act, final PaymentInfo paymentInfo, final PaymentListener listener) {
        if (adapter == null) {
            listener.onFail(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }
        // Only one purchase runs at a time.
        if (adapter.isProcessing) {
            listener.onFail(Utils.getString(R.string.gtpaymentkit_error_purchase_pending));
            return;
        }
        // The flag is set before the SDK screen opens, so a second call made while the screen is
        // still starting is refused as pending.
        adapter.isProcessing = true;
        Utils.setActivity(act);
        MainActivity.show(act, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                adapter.start(paymentInfo, listener);
            }
        });
    }

    public static void checkItemReward(CheckHasRewardListener listener) {
        if (adapter == null) {
            listener.onError(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }
        // No pending check is made here, so a reward check can run alongside a purchase.
        adapter.checkItemReward(listener);
    }

    public static void verifyRewared(RewardInfo info, VerifyRewardListener listener) {
        if (adapter == null) {
            // With no adapter, this is reported as a failure that should not be retried.
            listener.onFinishFailNonRetry(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }
        adapter.verifyRewared(info, listener);
    }
}
