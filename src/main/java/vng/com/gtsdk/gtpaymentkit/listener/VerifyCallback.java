/*
 * Three outcomes of a receipt verify: accepted, rejected for good, or retry later.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public interface VerifyCallback {
    void verifySuccess();

    void verifyFail(String msg);

    void retryReceipt(ReceiptInfo receiptVerifyInfo, String msg);
}
