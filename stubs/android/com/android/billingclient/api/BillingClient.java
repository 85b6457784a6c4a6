/*
 * Stand-in for the Play Billing library: the client of the stand-in store (BillingStandIn). It answers from the
 * store's state, on the main thread as the library does; a purchase flow ends unpaid unless a test set otherwise.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        BillingStandIn.packageName = context.getPackageName();
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always succeeds here, after one post to the main looper, and
        // onBillingServiceDisconnected is never called; with the library the setup result depends
        // on the Play Store service.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails d = BillingStandIn.product(p.productId);
            if (ready && d != null && d.getProductType().equals(p.productType)) {
                found.add(d);
            }
        }
        final BillingResult r = result();
        main.post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        final BillingResult r = result();
        final List<PurchaseHistoryRecord> list = ready && ProductType.INAPP.equals(params.productType)
                ? BillingStandIn.history() : new ArrayList<>();
        main.post(() -> l.onPurchaseHistoryResponse(r, list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        final BillingResult r = result();
        final List<Purchase> list = ready && ProductType.INAPP.equals(params.productType)
                ? BillingStandIn.ownedPurchases() : new ArrayList<>();
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    /** Opens the (unseen) purchase sheet; how it ends reaches the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = result();
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            return launched;
        }
        // The activity argument is ignored and no purchase screen appears, unlike the library; how
        // the flow ends comes from BillingStandIn's owned list and set outcome.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (BillingStandIn.owns(productId)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            BillingStandIn.Outcome outcome = BillingStandIn.takeOutcome();
            if (outcome == BillingStandIn.Outcome.COMPLETE || outcome == BillingStandIn.Outcome.PENDING) {
                code = BillingResponseCode.OK;
                purchases = Collections.singletonList(BillingStandIn.purchase(BillingStandIn.record(productId,
                        params.obfuscatedAccountId, outcome == BillingStandIn.Outcome.PENDING, true)));
            }
        }
        final BillingResult r = new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "User canceled" : "");
        final List<Purchase> list = purchases;
        main.post(() -> listener.onPurchasesUpdated(r, list));
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = result();
        if (r.getResponseCode() == BillingResponseCode.OK && !BillingStandIn.consume(params.purchaseToken)) {
            r = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        final BillingResult res = r;
        main.post(() -> l.onConsumeResponse(res, params.purchaseToken));
    }

    private BillingResult result() {
        return ready ? new BillingResult() : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks here, while the library's build() throws when no listener was set
         * or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }
}
