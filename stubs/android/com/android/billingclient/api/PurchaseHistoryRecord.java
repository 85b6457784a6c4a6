/* Stand-in for the Play Billing library: the latest purchase of a product, consumed or not, read from its JSON. */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.purchase = new Purchase(jsonPurchaseInfo, signature);
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }
}
