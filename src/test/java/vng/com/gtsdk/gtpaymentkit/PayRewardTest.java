/*
 * Tests pre-registration rewards and the store's product query. BillingStandIn is seeded with
 * owned purchases and rewards. check and deliver turn the SDK's asynchronous listener calls into
 * strings that name the callback taken, so assertions can tell success, retryable failure and
 * final failure apart. Delivery records are read back from the billing server's state through
 * billing("").
 */
package vng.com.gtsdk.gtpaymentkit;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.adapter.BaseProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment;

import static org.junit.Assert.assertEquals;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.billing;

/** Pre-registration rewards (checkItemReward, verifyRewared) and the store's product list. */
@RunWith(RobolectricTestRunner.class)
public class PayRewardTest {

    /**
     * Maps the reward check to "true", "false" or "error: " plus the message; await polls until
     * one callback has fired.
     */
    private static String check() throws Exception {
        final String[] got = new String[1];
        GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
            public void onSuccess(boolean hasReward) {
                got[0] = String.valueOf(hasReward);
            }

            public void onError(String message) {
                got[0] = "error: " + message;
            }
        });
        await("the reward check", () -> got[0] != null);
        return got[0];
    }

    /**
     * Prefixes the message with the callback that fired: success, retry for onFinishFailToRetry,
     * or final for onFinishFailNonRetry.
     */
    private static String deliver(RewardInfo info) throws Exception {
        final String[] got = new String[1];
        GTPaymentManager.verifyRewared(info, new PassPayment.VerifyRewardListener() {
            public void onFinishSuccess(String msg) {
                got[0] = "success: " + msg;
            }

            public void onFinishFailToRetry(String msg) {
                got[0] = "retry: " + msg;
            }

            public void onFinishFailNonRetry(String msg) {
                got[0] = "final: " + msg;
            }
        });
        await("the reward's delivery", () -> got[0] != null);
        return got[0];
    }

    @Test
    public void ownedRewardIsFoundDeliveredToTheRoleAndConsumedOnce() throws Exception {
        PayTestSupport.game();
        // A normal paid purchase is also owned, so the check must single out the reward and leave
        // the paid item alone.
        BillingStandIn.addOwnedPurchase("gem_300");
        Purchase reward = BillingStandIn.addReward("gem_60");
        assertEquals("true", check());
        RewardInfo info = new RewardInfo();
        info.setUserID("u1001");
        info.setServerID("s1");
        // A new role id on each run lets the last delivery recorded on the server be identified as
        // this one.
        info.setRoleID("r-" + System.nanoTime());
        assertEquals("success: the reward was delivered", deliver(info));
        JSONArray deliveries = billing("").getJSONArray("deliveries");
        assertEquals(reward.getPurchaseToken(), deliveries.getJSONObject(deliveries.length() - 1).getString("purchaseToken"));
        assertEquals(info.getRoleID(), deliveries.getJSONObject(deliveries.length() - 1).getString("roleID"));
        // Consumption is asynchronous; once the reward is consumed, only the paid gem_300 purchase
        // remains.
        await("the pre-registration purchase", () -> BillingStandIn.ownedPurchases().size() == 1);

        // the paid purchase left is no reward
        assertEquals("false", check());
        // With no reward left, delivering again fails with no retry.
        assertEquals("final: " + Utils.getString(R.string.gtpaymentkit_error_show_reward), deliver(info));
    }

    @Test
    public void productListGivesTheStoreProductsWithTheirPrices() throws Exception {
        final List<List<SkuDetails>> got = new java.util.ArrayList<>();
        BaseProductListAdapter.create("vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter")
                .getProductList(PayTestSupport.game(), Arrays.asList("gem_60", "no_such_item", "gem_980"), got::add);
        await("the product list", () -> !got.isEmpty());
        assertEquals(2, got.get(0).size());
        SkuDetails gems = got.get(0).get(1);
        assertEquals("gem_980", gems.getProductId());
        // Micros are millionths of the currency unit, so 14990000 is 14.99 USD.
        assertEquals("14990000", gems.getPriceAmountMicros());
        assertEquals("USD", gems.getPriceCurrencyCode());
        assertEquals("980 Gems", gems.getTitle());
        assertEquals("inapp", gems.getType());
    }
}
