/* Stand-in for the Play Billing library: result of queryPurchasesAsync (the purchases owned now). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
