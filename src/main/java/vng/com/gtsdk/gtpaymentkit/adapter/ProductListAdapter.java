/*
 * Fetches store price and text details for a list of in-app product IDs and reports them as
 * SkuDetails. getProductList opens a new BillingClient, queries every ID as an in-app product once
 * connection setup finishes, and converts each returned ProductDetails. The result goes to
 * onFinish, which posts it to the main thread. An empty ID list, a non-OK query response or a
 * disconnected service all produce an empty list rather than an error.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductListAdapter extends BaseProductListAdapter implements PurchasesUpdatedListener {

    @Override
    public void getProductList(Activity activity, List<String> productIDs, final ProductListListener listener) {
        // With no IDs, no store call is made at all, and the listener still gets an empty list,
        // posted like any other result.
        if (!Utils.hasItems(productIDs)) {
            onFinish(new ArrayList<>(), listener);
            return;
        }

        // A new client is built on each call, with pending purchases enabled and this class
        // registered as its purchase listener.
        BillingClient billingClient = BillingClient.newBuilder(Utils.getActivity())
                .enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();

                // Each ID becomes one INAPP product entry in a single batched query.
                for (int i = 0; i < productIDs.size(); i++) {
                    queryList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIDs.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(queryList)
                                .build();
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams, (queryResult, productDetailsList) -> {

                            List<SkuDetails> skuDetailsList = new ArrayList<>();
                            // Any other response code yields an empty list.
                            if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (int i = 0; i < productDetailsList.size(); i++) {
                                    ProductDetails details = productDetailsList.get(i);
                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                                    String productType = details.getProductType();
                                    String productId = details.getProductId();
                                    // A product without a one-time offer still appears, with empty
                                    // strings for its price, micro price and currency code. The
                                    // micros value is turned into a string, so 990000 becomes
                                    // "990000".
                                    String price = offerDetails != null ? offerDetails.getFormattedPrice() : "";
                                    String priceMicros = offerDetails != null ? offerDetails.getPriceAmountMicros() + "" : "";
                                    String priceCurrencyCode = offerDetails != null ? offerDetails.getPriceCurrencyCode() : "";
                                    String title = details.getTitle();
                                    String description = details.getDescription();
                                    // The product type is passed in both the first and the third
                                    // constructor slots.
                                    skuDetailsList.add(new SkuDetails(productType, productId, productType, price, priceMicros, priceCurrencyCode, title, description));
                                }
                            }
                            onFinish(skuDetailsList, listener);
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("TAG", "Problem setup billing services: Disconnect");
                // A dropped connection reports an empty list, so the listener still hears back.
                onFinish(new ArrayList<>(), listener);
            }
        });
    }

    private void onFinish(List<SkuDetails> skuDetailsList, ProductListListener listener) {
        // A null listener discards the result; otherwise the result is always delivered on the
        // main thread.
        if (listener == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onFinished(skuDetailsList);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
