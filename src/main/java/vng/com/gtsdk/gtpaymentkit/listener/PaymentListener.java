package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Outcome of a store purchase started by GTPaymentManager.pay.
 */
public interface PaymentListener {
    void onSuccess();

    void onFail(String message);

    void onCancel();

    void onProcessing();
}
