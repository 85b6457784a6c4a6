/*
 * Drives a Google Play in-app purchase from start to finish and checks pre-registration rewards.
 * start consults RetryReceipt and refreshes purchase history, then handleInit looks up product
 * details, creates an order through PassPayment and launches StorePayment.pay with this adapter as
 * listener. paySuccess signs the receipt parameters and verifyReceipt sends them to PassPayment,
 * consuming the purchase once it is verified. The same verifyReceipt also serves receipts that
 * RetryReceipt replays through onFinish; there the outcome updates the cached pending list instead
 * of the user. Every user-facing path ends in handleOnSuccess or handleOnFail, which tear down
 * StorePayment and report to the listener only after the alert is dismissed.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtpaymentkit.R;
import vng.com.gtsdk.gtpaymentkit.config.TimeVerify;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.QueryRewardItemListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment;
import vng.com.gtsdk.gtpaymentkit.process.RetryReceipt;
import vng.com.gtsdk.gtpaymentkit.process.StorePayment;

public class PaymentAdapter extends BasePaymentAdapter implements StorePayment.StorePaymentPayListener, RetryReceipt.RetryReceiptCallback {
    private static final String TAG = "GTPaymentAdapter";
    /**
     * Evaluated once, when the class is initialized, so the game ID must already be loaded into
     * GTSDK.shared by then.
     */
    public static final String URL_REWARD_REGISTRATION = "https://api.rewards.example/v1.0/"
            + GTSDK.shared.gameInfo.gameID.toLowerCase() + "/pre-registration-reward/deliveryPackage/";
    /**
     * Holds the order returned by createOrder in handleInit. paySuccess reads its order number, so
     * it must be set before the store reports a purchase.
     */
    private OrderEntity mOrderEntity;

    /**
     * An empty clientKey aborts setup through Utils.throwException. Otherwise the verify URL
     * replaces the wallet root, and this adapter becomes the RetryReceipt callback before the
     * retry loop starts, so replayed receipts arrive at onFinish.
     */
    public PaymentAdapter() {
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
        } else {
            String url = "https://billing.example/fe/api/billingiap/verifyPurchase";
            setWalletUrl(url);
            RetryReceipt.getInstance().setCallback(this);
            RetryReceipt.getInstance().start();
        }
    }

    @Override
    public void start(final PaymentInfo item, PaymentListener listener) {
        Utils.printLog("GoogleIAPService:  Item Info: " + item.toJsonString());
        super.start(item, listener);
        // When RetryReceipt reports isItemHashNotVerified for this item, the purchase is refused
        // with the wait message. Otherwise the item's purchase history is fetched first, and
        // handleInit runs only once that fetch completes.
        if (!RetryReceipt.getInstance().isItemHashNotVerified(item.getItemID())) {
            StorePayment.getInstance().getHistoryPurchased(item.getItemID(), new StorePayment.GetPurchaseHistoryListener() {
                @Override
                public void onComplete() {
                    Utils.printLog("GoogleIAPService: :isItemHashNotVerified: has history purchase");
                    handleInit(item);
                }
            });

        } else {
            handleOnFail(Utils.getString(R.string.gtpaymentkit_error_wait_to_purchase));
        }
    }

    public void queryRewardItem(QueryRewardItemListener queryRewardItemListener) {
        // StorePayment.destroy runs before every reward query.
        StorePayment.getInstance().destroy();
        StorePayment.getInstance().queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase item) {
                queryRewardSuccess(item, queryRewardItemListener);
            }

            @Override
            public void onQueryFail(Error error) {
                queryRewardFail(error, queryRewardItemListener);
            }
        });
    }

    private void queryRewardSuccess(Purchase item, QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) return;

        // Posting keeps the listener callbacks on the UI thread, whichever thread the store query
        // answered on.
        new Handler(Looper.getMainLooper()).post(() -> {
            queryRewardItemListener.onQuerySuccess(item);
        });
    }

    private void queryRewardFail(Error error, QueryRewardItemListener queryRewardItemListener) {
        if (queryRewardItemListener == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            queryRewardItemListener.onQueryFail(error);
        });
    }

    @Override
    public void checkItemReward(final CheckHasRewardListener checkHasRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase item) {
                // A successful query with a null purchase means there is no reward item, so
                // hasReward is false rather than an error being reported.
                checkItemRewardSuccess(checkHasRewardListener, item != null);
            }

            @Override
            public void onQueryFail(Error error) {
                checkItemRewardFail(error, checkHasRewardListener);
            }
        });
    }

    private void checkItemRewardFail(Error error, CheckHasRewardListener checkHasRewardListener) {
        if (checkHasRewardListener == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            checkHasRewardListener.onError(error.getMessage());
        });
    }

    private void checkItemRewardSuccess(CheckHasRewardListener checkHasRewardListener, boolean hasReward) {
        if (checkHasRewardListener == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            checkHasRewardListener.onSuccess(hasReward);
        });
    }

    @Override
    public void verifyRewared(final RewardInfo rewardInfo, final VerifyRewardListener verifyRewardListener) {
        queryRewardItem(new QueryRewardItemListener() {
            @Override
            public void onQuerySuccess(Purchase item) {
                // A missing reward purchase is reported as a final failure, while a query error is
                // reported as retryable.
                if (item == null) {
                    verifyRewardListener.onFinishFailNonRetry(Utils.getString(R.string.gtpaymentkit_error_show_reward));
                    return;
                }
                handleRewardedRegistrationSuccess(rewardInfo, item, verifyRewardListener);
            }

            @Override
            public void onQueryFail(Error error) {
                verifyRewardListener.onFinishFailToRetry(error.getMessage());
            }
        });
    }

    /**
     * Hands the reward purchase to PassPayment for verification and forwards each of the three
     * outcomes to the caller unchanged.
     */
    private void handleRewardedRegistrationSuccess(RewardInfo rewardInfo, final Purchase item, final VerifyRewardListener verifyRewardListener) {
        PassPayment.getInstance().verifyReward(rewardInfo, item, new PassPayment.VerifyRewardListener() {
            @Override
            public void onFinishSuccess(String message) {
                verifyRewardListener.onFinishSuccess(message);
            }

            @Override
            public void onFinishFailToRetry(String message) {
                verifyRewardListener.onFinishFailToRetry(message);
            }

            @Override
            public void onFinishFailNonRetry(String message) {
                verifyRewardListener.onFinishFailNonRetry(message);
            }
        });
    }

    @Override
    public void paySuccess(HashMap<String, Object> map) {
        // StorePayment supplies the purchase and its product details under these keys. If either
        // is missing, or the product has no one-time offer, the payment ends as failed.
        Purchase purchase = (Purchase) map.get("purchase");
        ProductDetails productInfo = (ProductDetails) map.get("productDetails");

        if (productInfo == null || purchase == null) {
            handleOnFail(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }

        ProductDetails.OneTimePurchaseOfferDetails skuDetails = productInfo.getOneTimePurchaseOfferDetails();

        if (skuDetails == null) {
            handleOnFail(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }

        HashMap<String, String> params = new HashMap<>();


        // Timestamp in milliseconds, sent along with the signed parameters.
        String ts = System.currentTimeMillis() + "";
        // PaymentUtils converts the store's micro-unit price into a plain amount string, which is
        // later parsed as a double for analytics.
        String amountMicro = PaymentUtils.convertMicroAmountToAmount(skuDetails.getPriceAmountMicros());
        params.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        params.put("orderNumber", String.valueOf(mOrderEntity.orderNumber));
        params.put("receiptSign", purchase.getSignature());
        params.put("receipt", purchase.getOriginalJson());
        params.put("version", "1.0.1");
        params.put("clientVersion", GTSDK.getVersion());
        params.put("paymentGatewayID", "5");
        params.put("productID", paymentInfo.getItemID());
        params.put("lang", Utils.getCsLanguage());
        params.put("ts", ts);


        // The signature covers every entry put before it, so a new parameter must be added above
        // this call to be covered.
        params.put("sig", PaymentUtils.buildSig(params));

        // The attribution and Facebook purchase events are sent before server verification, so
        // they fire even if verification later fails.
        Tracker.SendAFLogTracking(Utils.getActivity(), skuDetails.getFormattedPrice(), amountMicro, "33", paymentInfo.getItemID(), skuDetails.getPriceCurrencyCode());
        GTAnalytics.getInstance().facebookEventPurchased(paymentInfo.getItemID(), Double.parseDouble(amountMicro), skuDetails.getPriceCurrencyCode());
        // Passing true marks a live purchase. The Purchase object travels as isFromGame so that a
        // verified purchase can be consumed.
        verifyReceipt(new ReceiptInfo(params), purchase, true);
    }

    @Override
    public void onFinish(ReceiptInfo receiptVerifyInfo, ArrayList<ReceiptInfo> mTaskNeedVerifies) {
        // Receipts replayed by RetryReceipt take the false branch together with the pending list,
        // so their outcomes update the cache instead of showing alerts.
        verifyReceipt(receiptVerifyInfo, mTaskNeedVerifies, false);
    }

    /**
     * isFromGame is a Purchase when isFromMainAcitivity is true and an ArrayList of ReceiptInfo
     * otherwise; the casts in each callback depend on that pairing.
     */
    public void verifyReceipt(ReceiptInfo receiptVerifyInfo, Object isFromGame, boolean isFromMainAcitivity) {
        PassPayment.getInstance().verifyReceipt(receiptVerifyInfo, new VerifyCallback() {
            @Override
            public void verifySuccess() {

                if (isFromMainAcitivity) {
                    Purchase purchase = (Purchase) isFromGame;
                    // The purchase is consumed after verification, and handleOnSuccess runs
                    // whatever the consume result is.
                    StorePayment.getInstance().consumeItem(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            handleOnSuccess();
                        }
                    });
                } else {
                    // A verified replay is removed from the pending list, the list is saved again
                    // under the gtVerifyReceipt key, and purchase history for its SKU is
                    // refreshed.
                    ArrayList<ReceiptInfo> list = (ArrayList<ReceiptInfo>) isFromGame;
                    list.remove(receiptVerifyInfo);
                    PaymentUtils.saveListToCache(list, "gtVerifyReceipt");
                    String mSkuVerify = receiptVerifyInfo.getSkuID();
                    StorePayment.getInstance().getHistoryPurchased(mSkuVerify, new StorePayment.GetPurchaseHistoryListener() {
                        @Override
                        public void onComplete() {
                            Utils.printLog("GoogleIAPService: :" + getClass().getSimpleName() + " complete");
                        }
                    });
                }
            }

            @Override
            public void verifyFail(String message) {
                Utils.printLog("GoogleIAPService:  " + getClass().getSimpleName() + " verifyFail " + message);
                if (isFromMainAcitivity) {
                    handleOnFail(message);
                } else {
                    ArrayList<ReceiptInfo> list = (ArrayList<ReceiptInfo>) isFromGame;
                    list.remove(receiptVerifyInfo);
                    PaymentUtils.saveListToCache(list, "gtVerifyReceipt");
                }
            }

            @Override
            public void retryReceipt(ReceiptInfo retryInfo, String mesage) {
                Utils.printLog("GoogleIAPService:  " + getClass().getSimpleName() + " retryReceipt");

                // The receipt is queued again only while its verify count is below
                // TimeVerify.length(). For example, with a length of 3, a receipt at count 2 is
                // updated again, but one at count 3 is not. Either way, the current attempt is
                // still treated as failed below.
                if (receiptVerifyInfo.getCountVerified() < TimeVerify.length()) {
                    RetryReceipt.getInstance().updateReceipt(retryInfo);
                }

                if (isFromMainAcitivity) {
                    handleOnFail(mesage);
                } else {
                    ArrayList<ReceiptInfo> list = (ArrayList<ReceiptInfo>) isFromGame;
                    list.remove(receiptVerifyInfo);
                    PaymentUtils.saveListToCache(list, "gtVerifyReceipt");
                }
            }
        });
    }

    @Override
    public void payFail(String message) {
        handleOnFail(message);
    }

    private void handleInit(final PaymentInfo item) {
        // Only products with a one-time purchase offer can proceed, and their price goes into a
        // checkout analytics event before an order is created.
        StorePayment.getInstance().checkItem(item, new StorePayment.StorePaymentCheckListener() {
            @Override
            public void checkItemSuccess(ProductDetails productInfo) {
                ProductDetails.OneTimePurchaseOfferDetails skuDetails = productInfo.getOneTimePurchaseOfferDetails();
                if (skuDetails == null) {
                    handleOnFail(Utils.getString(R.string.gtpaymentkit_error_payment));
                    return;
                }

                String amountMicro = PaymentUtils.convertMicroAmountToAmount(skuDetails.getPriceAmountMicros());
                GTAnalytics.getInstance().facebookEventInitiatedCheckout(productInfo.getProductId(),
                        Double.parseDouble(amountMicro), skuDetails.getPriceCurrencyCode());

                PassPayment.getInstance().createOrder(item, productInfo, new CreateOrderCallback() {
                    @Override
                    public void createSuccess(OrderEntity orderEntity) {
                        mOrderEntity = orderEntity;
                        // This adapter is the pay listener, so the store's result comes back
                        // through paySuccess or payFail.
                        StorePayment.getInstance().pay(productInfo, mOrderEntity, PaymentAdapter.this);
                    }

                    @Override
                    public void createFail(String message) {
                        Log.d("GoogleIAPService: ", "Create order message:" + message);
                        handleOnFail(message);
                    }
                });
            }

            @Override
            public void checkItemFail(String message) {
                handleOnFail(message);
            }
        });
    }

    /**
     * StorePayment is destroyed first. onSuccess, which clears isProcessing, notifies the listener
     * and closes the SDK, runs only when the user taps OK on the alert.
     */
    private void handleOnSuccess() {
        StorePayment.getInstance().destroy();
        Utils.showAlert(Utils.getString(R.string.gtpaymentkit_title_alert_main), Utils.getString(R.string.gtpaymentkit_SamsungIAP_item_has_been_purchased), Utils.getString(R.string.gtpaymentkit_alert_ok), new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                onSuccess();
            }
        });
    }

    /**
     * Same pattern as handleOnSuccess: the listener's onFail receives the message only after the
     * alert showing that message is dismissed.
     */
    private void handleOnFail(final String message) {
        Utils.printLog("GoogleIAPService: :handle" + message);
        StorePayment.getInstance().destroy();
        Utils.showAlert(Utils.getString(R.string.gtpaymentkit_title_alert_main), message, Utils.getString(R.string.gtpaymentkit_alert_ok), new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                onFail(message);
            }
        });
    }
}
