/*
 * Talks to the billing backend about Play purchases through one shared instance. createOrder turns
 * payment info and product details into a signed parameter map, posts it, and hands back the order
 * number. verifyReceipt posts a stored receipt's parameters and sorts the reply into success,
 * final failure or retry through VerifyCallback. verifyReward signs reward parameters, attaches
 * the purchase JSON and signature, posts them URL-encoded, and consumes the purchase through
 * StorePayment on return codes 1 and -21. Every result arrives through a listener callback from
 * Request.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.gtpaymentkit.R;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

public class PassPayment {
    /**
     * Created on the first getInstance call; the class holds no per-request state, so all calls
     * share it.
     */
    private static PassPayment instance = null;
    /**
     * The return code that verifyReceipt treats as an accepted receipt.
     */
    private int SUCCESS = 1;

    public static PassPayment getInstance() {
        if (instance == null) {
            instance = new PassPayment();
        }
        return instance;
    }

    public void createOrder(PaymentInfo _paymentInfo, ProductDetails skuDetailsMap, CreateOrderCallback createOrderCallback) {
        final ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetailsMap.getOneTimePurchaseOfferDetails();
        // Without a one-time offer there is no price to send, so the call fails with the localized
        // payment error and makes no request.
        if (oneTimePurchaseOfferDetails == null) {
            createOrderCallback.createFail(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }
        final long priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
        String amount = PaymentUtils.convertMicroAmountToAmount(priceAmountMicros);
        HashMap<String, String> entityMap = new HashMap<>();
        entityMap.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        entityMap.put("userID", _paymentInfo.getUserID());
        entityMap.put("serverID", _paymentInfo.getServerID());
        entityMap.put("roleID", _paymentInfo.getRoleID());
        entityMap.put("productID", _paymentInfo.getItemID());
        entityMap.put("appTransID", _paymentInfo.getAppTransID());
        entityMap.put("addInfo", _paymentInfo.getAddInfo());
        // Fixed gateway, partner, method and provider values mark every order as a Play Store
        // purchase.
        entityMap.put("paymentGatewayID", "5");
        entityMap.put("paymentPartnerID", "google");
        entityMap.put("pmcID", "playstore");
        entityMap.put("providerID", "playstore");
        entityMap.put("amount", amount);
        entityMap.put("country", GTSDK.shared.gameInfo.country.country_code);
        entityMap.put("currency", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
        entityMap.put("version", "1.0.0");
        entityMap.put("clientVersion", GTSDK.getVersion());
        // Unlike the receipt's seconds timestamp, this ts is epoch milliseconds.
        entityMap.put("ts", "" + System.currentTimeMillis());
        entityMap.put("lang", Utils.getCsLanguage());
        // The signature covers every entry put so far, so it has to be built after the last field
        // and before "sig" is added; a field added below this line would go unsigned.
        String sig = PaymentUtils.buildSig(entityMap);
        entityMap.put("sig", sig);

        String url = "https://billing.example/fe/api/billingiap/createOrder";
        Request.post(url, entityMap, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("GoogleIAPService: ", "create order response :" + jsonObject);
                if (jsonObject != null) {
                    // optInt gives 0 and optString gives "" when a field is missing, so a reply
                    // without returnCode ends in createFail with an empty message.
                    int returnCode = jsonObject.optInt("returnCode");
                    String msg = jsonObject.optString("returnMessage");
                    if (returnCode == 1) {
                        OrderEntity order = new OrderEntity();
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optLong gives 0 when orderNumber is missing.
                        order.orderNumber = data.optLong("orderNumber");
                        createOrderCallback.createSuccess(order);
                    } else {
                        createOrderCallback.createFail(msg);
                    }
                } else {
                    createOrderCallback.createFail("create order failed");
                }
            }

            @Override
            public void fail(Error error) {
                createOrderCallback.createFail(error.getMessage());
            }
        });
    }

    public void verifyReceipt(ReceiptInfo receiptVerifyInfo, final VerifyCallback verifyCallback) {
        // The receipt's params are posted as they are; this method does not refresh their "ts".
        String url = PaymentAdapter.getWalletRoot();
        Request.post(url, receiptVerifyInfo.getReceiptParams(), new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("GoogleIAPService: ", "response :" + jsonObject);
                if (jsonObject != null) {
                    try {
                        // getInt and getString throw JSONException when a field is missing or has
                        // the wrong type, which sends the receipt to the retry path.
                        int returnCode = jsonObject.getInt("returnCode");
                        String msg = jsonObject.getString("returnMessage");
                        // Routing by returnCode: 1 reports success, another positive value such as
                        // 2 is a final failure, and 0 or a negative value such as -1 hands the
                        // same receipt back for another try.
                        if (returnCode == SUCCESS) {
                            verifyCallback.verifySuccess();
                        } else if (returnCode > 0) {
                            verifyCallback.verifyFail(msg);
                        } else {
                            verifyCallback.retryReceipt(receiptVerifyInfo, msg);
                        }
                    } catch (JSONException exception) {
                        verifyCallback.retryReceipt(receiptVerifyInfo, exception.getMessage());
                        exception.printStackTrace();
                    }
                } else {
                    // An empty reply body is also retried, with an empty message.
                    verifyCallback.retryReceipt(receiptVerifyInfo, "");
                }
            }

            @Override
            public void fail(Error error) {
                // Network failures keep the receipt for retry.
                verifyCallback.retryReceipt(receiptVerifyInfo, error.getMessage());
            }
        });
    }

    public void verifyReward(RewardInfo rewardInfo, final Purchase purchase, final VerifyRewardListener listener) {
        List<String> skus = purchase.getProducts();
        // Without any product ID there is nothing to register, so the caller is told to retry and
        // no request is sent.
        if (!Utils.hasItems(skus)) {
            listener.onFinishFailToRetry(Utils.getString(R.string.gtpaymentkit_error_payment));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Only the first product of the purchase is sent.
        params.put("packageID", skus.get(0));
        params.put("userID", rewardInfo.getUserID());
        params.put("serverID", rewardInfo.getServerID());
        params.put("roleID", rewardInfo.getRoleID());
        params.put("appID", GTSDK.shared.gameInfo.gameID.toLowerCase());
        params.put("transID", rewardInfo.getAppTransID());
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        // The signature covers the seven entries above; embedData is added afterwards, so it is
        // not part of the signed string.
        String sig = PaymentUtils.buildRewardSig(params);
        params.put("sig", sig);

        JSONObject jsonEmbedData = new JSONObject();
        try {
            jsonEmbedData.put("receipt", purchase.getOriginalJson());
            jsonEmbedData.put("receiptsign", purchase.getSignature());
            // If building the JSON throws, the request still goes out, only without embedData.
            params.put("embedData", jsonEmbedData.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }

        String url = PaymentAdapter.URL_REWARD_REGISTRATION;
        // Sent URL-encoded, unlike createOrder and verifyReceipt, which use Request.post.
        Request.postURLEncode(url, params, new RequestListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    int returnCode = jsonObject.getInt("returnCode");
                    // Both returnMessageInLang and its "en" entry are required; if either is
                    // missing, the catch below reports a non-retry failure without consuming.
                    JSONObject msgObject = jsonObject.getJSONObject("returnMessageInLang");
                    String msg = msgObject.getString("en");
                    if (returnCode == 1) {
                        // On code 1 the purchase token is consumed, and the listener is told of
                        // success right away without waiting for the consume result, which is
                        // ignored.
                        StorePayment.getInstance().consumeItem(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                //after verify reward
                            }
                        });
                        listener.onFinishSuccess(msg);
                    } else if (returnCode == -21) {
                        // Code -21 also consumes the purchase but reports a non-retry failure with
                        // the server's message.
                        StorePayment.getInstance().consumeItem(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                //after verify reward
                            }
                        });
                        listener.onFinishFailNonRetry(msg);
                    } else {
                        // Any other code leaves the purchase unconsumed and ends without retry.
                        listener.onFinishFailNonRetry(msg);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    listener.onFinishFailNonRetry(Utils.getString(R.string.gtpaymentkit_error_payment));
                }
            }

            @Override
            public void fail(Error error) {
                // Network failures are the only reply that asks the caller to retry.
                listener.onFinishFailToRetry(Utils.getString(R.string.gtpaymentkit_error_payment));
            }
        });
    }

    /**
     * Success, failure worth retrying, and failure not worth retrying.
     */
    public interface VerifyRewardListener {
        void onFinishSuccess(String msg);

        void onFinishFailToRetry(String msg);

        void onFinishFailNonRetry(String msg);
    }


}
