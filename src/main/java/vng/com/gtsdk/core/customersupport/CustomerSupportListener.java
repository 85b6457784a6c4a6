package vng.com.gtsdk.core.customersupport;

/**
 * Outcome of GTSDK.showCustomerSuppport: the page was closed, or it could not be shown.
 */
public interface CustomerSupportListener {
    void onComplete();

    void onError(Error error);
}
