/*
 * Wraps the Google Play Billing client in a single shared object that checks product details,
 * launches purchases, consumes purchases and reads past or owned one-time purchases. Each of the
 * query, pay and consume methods first calls setup, which reuses a ready connection or opens one,
 * and then does its billing call inside the success callback. Most results reach callers through a
 * Handler on the main looper rather than on the billing callback thread. Purchase results come
 * back through onPurchasesUpdated, which depends on the product and listener that the last pay
 * call stored in fields. destroy ends the connection and clears the shared instance.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.R;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

/**
 * Registered as the client's purchase listener, so every purchase flow started by
 * launchBillingFlow reports back to onPurchasesUpdated on this object.
 */
public class StorePayment implements PurchasesUpdatedListener {
    private static StorePayment instance;
    private BillingClient billingClient;

    /**
     * Builds the client from whatever activity Utils holds at construction time, allows pending
     * purchases and routes purchase updates to this instance.
     */
    private StorePayment() {
        billingClient = BillingClient.newBuilder(Utils.getActivity()).
                enablePendingPurchases().
                setListener(this).
                build();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, until destroy
     * clears it and the next call builds a new client.
     */
    public static StorePayment getInstance() {
        if (instance == null) {
            instance = new StorePayment();
        }
        return instance;
    }

    /**
     * Set by pay and read only in onPurchasesUpdated, so a second pay before the first finishes
     * redirects the earlier flow's result to the newer listener.
     */
    private StorePaymentPayListener mStorePaymentPayListener;
    /**
     * The product from the latest pay call; onPurchasesUpdated accepts a purchase only if it lists
     * this product's id.
     */
    private ProductDetails productDetails;

    /**
     * Makes sure the client is connected before the caller's work runs; the caller's billing code
     * always goes inside serviceInitListener.onSuccess.
     */
    private void setup(final GoogleServiceInitListener serviceInitListener) {
        // A connection that is already open skips startConnection, but success is still posted, so
        // callers always get their callback later on the main thread.
        if (this.billingClient.isReady() == true) {
            createBillingClientSuccess(serviceInitListener);
            return;
        }
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Utils.printLog("GoogleIAPService: Setup finished.");
                // Any code other than OK counts as a failed setup and gives the localized setup
                // error instead of the raw billing message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Oh noes, there was a problem.
                    String error = Utils.getString(R.string.gtpaymentkit_error_billing_setup);
                    Utils.printLog("GoogleIAPService: Problem setting up in-app billing: " + error);
                    createBillingClientError(error, serviceInitListener);
                    return;
                }
                // destroy may have cleared the client while the connection was being set up, and
                // the caller's success path would then use a null client.
                if (billingClient == null) {
                    Utils.printLog("GoogleIAPService: billingClient == null");
                    createBillingClientError("billingClient == null", serviceInitListener);
                    return;
                }

                createBillingClientSuccess(serviceInitListener);

            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later disconnect calls onError on the same listener, so a caller may receive
                // onError after it has already received onSuccess.
                createBillingClientError("onBillingServiceDisconnected", serviceInitListener);
            }
        });
    }

    /**
     * Posts the success callback to the main looper; a null listener means nobody is waiting, so
     * nothing is posted.
     */
    private void createBillingClientSuccess(final GoogleServiceInitListener serviceInitListener) {
        if (serviceInitListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                serviceInitListener.onSuccess();
            }
        });
    }

    /**
     * Same posting pattern as the success path, carrying the error text to onError on the main
     * thread.
     */
    private void createBillingClientError(final String message, final GoogleServiceInitListener serviceInitListener) {
        if (serviceInitListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                serviceInitListener.onError(message);
            }
        });
    }

    /**
     * Signals only that the history check has ended; it carries no result and fires on both
     * success and failure.
     */
    public interface GetPurchaseHistoryListener {
        void onComplete();
    }

    /**
     * Looks up the purchase history for one-time products and, if a record contains itemID, asks
     * for that record's token to be consumed before reporting completion.
     */
    public void getHistoryPurchased(final String itemID, final GetPurchaseHistoryListener getPurchaseHistoryListener) {
        this.setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess() {
                QueryPurchaseHistoryParams params =  QueryPurchaseHistoryParams.newBuilder()
                        .setProductType("inapp")
                        .build();
                billingClient.queryPurchaseHistoryAsync(params,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                                // already owner product
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Only an OK result is searched; on any other code nothing is
                                    // consumed, but completion is still reported below.
                                    PurchaseHistoryRecord currentPurchase = getPurchase(list, itemID);
                                    if (currentPurchase != null) {
                                        // Fire and forget: the consume result is only logged and
                                        // is not passed back to the caller.
                                        StorePayment.getInstance().consumeItem(currentPurchase.getPurchaseToken(),
                                                new ConsumeResponseListener() {
                                                    @Override
                                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                        Utils.printLog("GoogleIAPService: " + " " + StorePayment.getInstance().getClass().getSimpleName() + ": " + "consume");
                                                    }
                                                });
                                    }
                                }
                                // Runs right after the consume request is sent, not after it
                                // finishes, so onComplete can arrive before the consume has taken
                                // effect.
                                queryPurchaseHistoryResult(getPurchaseHistoryListener);

                            }
                        }
                );
            }

            @Override
            public void onError(String message) {
                queryPurchaseHistoryResult(getPurchaseHistoryListener);
            }
        });

    }

    /**
     * Posts onComplete to the main thread; a null listener makes the history check silent.
     */
    private void queryPurchaseHistoryResult(final GetPurchaseHistoryListener getPurchaseHistoryListener) {
        if (getPurchaseHistoryListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                getPurchaseHistoryListener.onComplete();
            }
        });
    }

    /**
     * Reads the currently owned one-time purchases and reports one chosen purchase, or null, to
     * the listener on the main thread.
     */
    public void queryRewardItem(final QueryRewardItemListener queryRewardItemListener) {
        this.setup(new GoogleServiceInitListener() {

            @Override
            public void onSuccess() {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Stays null when no purchase matches, and that null is passed to
                        // onQuerySuccess, so success does not promise that a purchase exists.
                        Purchase currentItemPurchase = null;
                        for (Purchase purchase : list) {
                            // Picks the first purchase whose order id and developer payload are
                            // both empty strings and stops searching there.
                            if (purchase.getOrderId().isEmpty() && purchase.getDeveloperPayload().isEmpty()) {
                                currentItemPurchase = purchase;
                                break;
                            }

                        }
                        final Purchase finalCurrentItemPurchase = currentItemPurchase;
                        queryRewardSuccess(finalCurrentItemPurchase, queryRewardItemListener);



                    }
                });
            }

            @Override
            public void onError(String message) {
                queryRewardError(message, queryRewardItemListener);
            }
        });
    }

    /**
     * Wraps the setup error text in an Error before posting it to onQueryFail.
     */
    private void queryRewardError(final String message, final QueryRewardItemListener queryRewardItemListener ) {
        if (queryRewardItemListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                queryRewardItemListener.onQueryFail(new Error(message));            }
        });
    }

    /**
     * Posts the chosen purchase, which may be null, to onQuerySuccess on the main thread.
     */
    private void queryRewardSuccess(final Purchase currentPurchase, final QueryRewardItemListener queryRewardItemListener ) {
        if (queryRewardItemListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                queryRewardItemListener.onQuerySuccess(currentPurchase);
            }
        });
    }

    /**
     * Returns the first history record whose product list contains itemID; a null or empty list,
     * or no match, gives null.
     */
    private PurchaseHistoryRecord getPurchase(List<PurchaseHistoryRecord> list, String itemID) {
        if (list != null && list.size() > 0) {
            for (PurchaseHistoryRecord rcd : list) {
                if (rcd.getProducts().contains(itemID)) {
                    return rcd;
                }
            }
        }
        return null;
    }

    /**
     * Confirms that the item in paymentInfo exists in the store and hands its ProductDetails to
     * the listener, which pay needs next.
     */
    public void checkItem(
            final PaymentInfo paymentInfo, final StorePaymentCheckListener storePaymentListener) {
        this.setup(new GoogleServiceInitListener() {

            @Override
            public void onSuccess() {
                Utils.printLog("GoogleIAPService: " + "Starting setup.");
                Utils.printLog("GoogleIAPService: " + "Setup successful. Querying inventory.");
                List<String> skuList = new ArrayList<String>();
                skuList.add(paymentInfo.getItemID());

                // Queries a one-item list for the single id, and the same id is then used to pick
                // the match out of the response.
                queryIAPandSUS(skuList, paymentInfo.getItemID(), "inapp", new QueryListener() {
                    @Override
                    public void onSuccess(ProductDetails productDetails) {
                        storePaymentListener.checkItemSuccess(productDetails);
                    }

                    @Override
                    public void onFailed(String message) {
                        storePaymentListener.checkItemFail(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                storePaymentListener.checkItemFail(message);
            }
        });
    }

    /**
     * Receives the outcome of a pay call; success gets a map holding the Purchase under "purchase"
     * and the ProductDetails under "productDetails".
     */
    public interface StorePaymentPayListener {
        void paySuccess(HashMap<String, Object> dict);

        void payFail(String message);
    }

    /**
     * Starts the store purchase screen for productDetails; the result comes later through
     * onPurchasesUpdated, not from this method.
     */
    public void pay(final ProductDetails productDetails, final OrderEntity orderEntity, final StorePaymentPayListener storePaymentPayListener) {
        // Both fields must be set before the flow launches, because onPurchasesUpdated reads them
        // when the store responds.
        this.productDetails = productDetails;
        this.mStorePaymentPayListener = storePaymentPayListener;

        this.setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                );

                // The order number is sent as the account identifier, so the finished purchase
                // carries the order it belongs to.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(String.valueOf(orderEntity.orderNumber))
                    .build();
                // Uses the activity Utils holds now, which can differ from the one the client was
                // built with.
                billingClient.launchBillingFlow(Utils.getActivity(), params);
            }

            @Override
            public void onError(String message) {
                // Only setup failures reach here, and they are posted to the main thread, while
                // purchase failures come from onPurchasesUpdated.
                storePaymentPayListener.payFail(message);
            }
        });
    }

    /**
     * Consumes a purchase by token so the same one-time product can be bought again; the outcome
     * is posted to the given listener.
     */
    public void consumeItem(final String purchaseToken, final ConsumeResponseListener mConsumeFinishedListener) {
        this.setup(new GoogleServiceInitListener() {
            @Override
            public void onSuccess() {
                Utils.printLog("GoogleIAPService: " + " " + "Consume");

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        consumeResult(billingResult, purchaseToken, mConsumeFinishedListener);
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            }

            @Override
            public void onError(String message) {
                // Without a connection there is no BillingResult, so the error message is passed
                // in the token position and consumeResult supplies a default result.
                consumeResult(null, message, mConsumeFinishedListener);
            }
        });
    }

    /**
     * Posts the consume outcome to the main thread and does nothing when no listener is given.
     */
    private void consumeResult(final BillingResult billingResult, final String purchaseToken, final ConsumeResponseListener mConsumeFinishedListener) {
        if (mConsumeFinishedListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                // A null result is replaced with a default-constructed BillingResult, so the
                // listener never gets null for it.
                mConsumeFinishedListener.onConsumeResponse(billingResult == null ? new BillingResult(): billingResult, purchaseToken);
            }
        });
    }

    /**
     * Ends the connection and clears both the client and the singleton, so the next getInstance
     * builds and connects a fresh client.
     */
    public void destroy() {
        Utils.printLog("GoogleIAPService: " + "Destroying helper.");
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (instance != null){
            instance = null;
        }
    }

    /**
     * Internal callback for a product lookup: either the matching ProductDetails or an error
     * message.
     */
    private interface QueryListener {
        void onSuccess(ProductDetails productDetails);

        void onFailed(String message);
    }

    /**
     * Builds a product-details query for the given ids, always as in-app products, and passes the
     * response to handleGenerally to pick the product for itemID.
     */
    private void queryIAPandSUS(final List<String> moreSkuIds, final String itemID, final String skuType, final QueryListener queryListener) {

        List<QueryProductDetailsParams.Product> skus = new ArrayList<QueryProductDetailsParams.Product>();
        // One query entry per id; with checkItem's single-item list this asks for exactly one
        // product.
        for (int i=0;i<moreSkuIds.size();i++) {
            skus.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(moreSkuIds.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skus)
                .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> skuDetailsList) {
                        handleGenerally(billingResult, itemID, skuDetailsList, queryListener);
                    }
                }
        );
    }

    /**
     * Turns the raw query response into one callback, checking the cases in order: client gone, no
     * result, no list, then searching for itemID.
     */
    private void handleGenerally(BillingResult billingResult, final String itemID, List<ProductDetails> skuDetailList, QueryListener queryListener) {
        Utils.printLog("GoogleIAPService: " + "Query inventory finished.");
        // destroy may have run while the query was in flight, so a cleared client ends as an
        // error.
        if (billingClient == null) {
            queryIAPAndSUSError(queryListener, "Query inventory fail");
            return;
        }
        if (billingResult == null) {
            queryIAPAndSUSError(queryListener, Utils.getString(R.string.gtpaymentkit_error_payment));
            Utils.printLog("GoogleIAPService: " + "Failed to query inventory: " + billingClient);
            return;
        }
        // A null list and an empty list end differently: null gives "skuDetailList is null", while
        // empty falls through to product-not-found.
        if (skuDetailList == null) {
            Utils.printLog("GoogleIAPService: " + "skuDetailList is null");
            queryIAPAndSUSError(queryListener, "skuDetailList is null");
            return;
        }
        Utils.printLog("GoogleIAPService: " + "Query inventory was successful: " + TextUtils.join(", ", skuDetailList));

        // Look for the requested item among the returned products.
        if (skuDetailList.size() > 0) {
            // For example, with itemID "gem_100" and a response holding products "gem_50" and
            // "gem_100", the second one is returned and posted as success.
            ProductDetails product = getSkuDetails(itemID, skuDetailList);
            if (product != null) {
                queryIAPAndSUSSuccess(queryListener, product);
                return;
            }
        }
        // Reached when the list is empty or no product id equals itemID.
        queryIAPAndSUSError(queryListener, Utils.getString(R.string.gtpaymentkit_error_product_not_found));
    }

    /**
     * Posts the found product to the main thread; a null listener drops the result.
     */
    private void queryIAPAndSUSSuccess(final QueryListener queryListener, final ProductDetails product) {
        if (queryListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                queryListener.onSuccess(product);
            }
        });
    }

    /**
     * Posts the failure text to the main thread; a null listener drops it.
     */
    private void queryIAPAndSUSError(final QueryListener queryListener, final String message) {
        if (queryListener == null) return;
        // Post update.
        final Handler mUiThread = new Handler(Looper.getMainLooper());
        mUiThread.post(new Runnable() {
            @Override
            public void run() {
                queryListener.onFailed(message);
            }
        });
    }

    /**
     * Compares ids exactly, case included, and returns the first match or null.
     */
    private ProductDetails getSkuDetails(String itemId, List<ProductDetails> skuDetailList) {
        for (ProductDetails productDetails : skuDetailList) {
            if (productDetails.getProductId().equals(itemId)) {
                return productDetails;
            }
        }
        return null;
    }

    // Callback for when a purchase is finished
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Both parts of the log line are null-checked so logging itself does not throw.
        Utils.printLog("GoogleIAPService: " + "Purchase finished: " + (billingResult != null ? billingResult.toString() : "") + ", purchase: " + (purchases != null ? TextUtils.join(", ", purchases): ""));

        // After destroy the client is null and late updates are ignored without telling the pay
        // listener.
        if (billingClient == null) return;
        // Cancelled, already-owned and generic errors each end with their own message; any other
        // code, OK included, goes on to inspect the purchase list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_user_cancel));
            return;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.printLog("GoogleIAPService: " + "Item already owner");
            mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_item_owned));
            return;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Utils.printLog("GoogleIAPService: " + "Billing error");
            mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_billing));
            return;
        }


        // A null list with a code not handled above means no purchase can be checked, so it is
        // reported as product-not-found.
        if (purchases == null) {
            mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_product_not_found));
            return;
        }
        Utils.printLog("GoogleIAPService: " + "Purchase successful.");
        // Each purchase in the list produces its own callback, so one update with several
        // purchases calls the listener several times.
        for (Purchase purchase : purchases) {

            // Anything not yet PURCHASED, such as a pending payment, is reported as a pending
            // failure instead of success.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Utils.printLog("GoogleIAPService: " + "BillingClient.SkuType.INAPP");

                // Matches against the product stored by the latest pay call, so a purchase for
                // another product counts as a billing error.
                if (purchase.getProducts().contains(productDetails.getProductId())) {
                    Utils.printLog("GoogleIAPService: " + "Billing Successfully: " + productDetails.getProductId());

                    // The map is the success payload described on StorePaymentPayListener; callers
                    // look values up by these two keys.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("purchase", purchase);
                    map.put("productDetails", productDetails);
                    mStorePaymentPayListener.paySuccess(map);
                } else {
                    mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_billing));
                }


            } else {
                // These pay callbacks are called directly here, without the main-looper Handler
                // post used by the other result paths.
                mStorePaymentPayListener.payFail(Utils.getString(R.string.gtpaymentkit_error_purchase_pending));
            }
        }
    }

    /**
     * Result of setup: onSuccess means the client is connected and billing calls can be made.
     */
    public interface GoogleServiceInitListener {
        void onSuccess();
        void onError(String message);
    }

    /**
     * Result of checkItem; success carries the ProductDetails that pay expects.
     */
    public interface StorePaymentCheckListener {
        void checkItemFail(String message);

        void checkItemSuccess(ProductDetails productDetails);
    }
}
