package vng.com.gtsdk.gtpaymentkit.listener;

import com.android.billingclient.api.Purchase;

/**
 * The owned reward purchase, or null when there is none.
 */
public interface QueryRewardItemListener {
    /**
     * A null purchase means a successful query that found nothing owned. onQueryFail is for a
     * query that did not complete.
     */
    void onQuerySuccess(Purchase purchase);

    void onQueryFail(Error error);
}
