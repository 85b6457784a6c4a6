/*
 * Runs GTPaymentManager.pay end to end. BillingStandIn is told how the next purchase ends, and pay
 * starts it and builds the SDK screen it asks for. tapAlert answers the alert showing the result
 * and returns its text, then the listener outcome and the server order are checked. Each test gets
 * a fresh game from PayTestSupport.game, which resets the store and reloads the retry queue. The
 * last test follows the saved receipt queues gtPendingReceipt and gtVerifyReceipt across a
 * simulated restart.
 */
package vng.com.gtsdk.gtpaymentkit;

import android.app.Activity;

import com.android.billingclient.api.BillingStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.core.helper.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.core.GameSdkTestSupport.await;
import static vng.com.gtsdk.core.GameSdkTestSupport.billing;
import static vng.com.gtsdk.core.GameSdkTestSupport.billingOrder;
import static vng.com.gtsdk.core.GameSdkTestSupport.tapAlert;
import static vng.com.gtsdk.gtpaymentkit.PayTestSupport.item;
import static vng.com.gtsdk.gtpaymentkit.PayTestSupport.openScreen;
import static vng.com.gtsdk.gtpaymentkit.PayTestSupport.pay;
import static vng.com.gtsdk.gtpaymentkit.PayTestSupport.request;

/** GTPaymentManager.pay from a game activity against the store stand-in and the billing stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;
    /**
     * nanoTime makes the app transaction id unique for each test instance, since orders are looked
     * up on the server by this id.
     */
    private final String trans = "T" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        game = PayTestSupport.game();
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerConsumedAndReported() throws Exception {
        BillingStandIn.nextPurchase(BillingStandIn.Outcome.COMPLETE);
        String[] outcome = pay(game, item("gem_300", trans));
        // The purchased message appears in an alert, which is answered here before the outcome is
        // read.
        assertEquals(Utils.getString(R.string.gtpaymentkit_SamsungIAP_item_has_been_purchased), tapAlert());
        assertEquals("success", outcome[0]);
        JSONObject order = billingOrder(trans);
        assertEquals("verified", order.getString("status"));
        assertEquals("4.99", order.getString("amount"));
        assertEquals("u1001", order.getString("userID"));
        // An empty owned list shows the purchase was consumed after verification.
        assertTrue(BillingStandIn.ownedPurchases().isEmpty());
    }

    @Test
    public void unpaidByDefaultEndsAsUserCancel() throws Exception {
        // No outcome is set on the store, so this purchase ends as a user cancel.
        String[] outcome = pay(game, item("gem_60", trans));
        String cancelled = Utils.getString(R.string.gtpaymentkit_error_user_cancel);
        assertEquals(cancelled, tapAlert());
        assertEquals("fail: " + cancelled, outcome[0]);
        // The order was created on the server when pay began but was never verified.
        assertEquals("created", billingOrder(trans).getString("status"));
    }

    @Test
    public void aSecondPayWhileOneRunsFailsAndTheFirstGoesOn() throws Exception {
        // a double tap: both pays are made before the SDK screen that the first asks for opens
        String[] first = request(game, item("gem_60", trans));
        // The second pay arrives while the first has not yet reached its screen, so it fails at
        // once as pending.
        String[] second = request(game, item("gem_300", trans + "b"));
        assertEquals("fail: " + Utils.getString(R.string.gtpaymentkit_error_purchase_pending), second[0]);
        openScreen(game);
        String cancelled = Utils.getString(R.string.gtpaymentkit_error_user_cancel);
        assertEquals(cancelled, tapAlert());
        assertEquals("fail: " + cancelled, first[0]);
        assertEquals("created", billingOrder(trans).getString("status"));
        // The refused second pay never created a server order.
        assertNull(billingOrder(trans + "b"));
    }

    @Test
    public void pendingPurchaseIsNotVerified() throws Exception {
        // A pending purchase is reported as pending and not sent for verification, which leaves
        // the order at created.
        BillingStandIn.nextPurchase(BillingStandIn.Outcome.PENDING);
        String[] outcome = pay(game, item("gem_60", trans));
        String pending = Utils.getString(R.string.gtpaymentkit_error_purchase_pending);
        assertEquals(pending, tapAlert());
        assertEquals("fail: " + pending, outcome[0]);
        assertEquals("created", billingOrder(trans).getString("status"));
    }

    @Test
    public void serverRefusalIsFinal() throws Exception {
        // Queues one refusal with return code 5 for the next verify call.
        billing("/failVerify?returnCode=5");
        BillingStandIn.nextPurchase(BillingStandIn.Outcome.COMPLETE);
        String[] outcome = pay(game, item("gem_60", trans));
        assertEquals("verification failed", tapAlert());
        assertEquals("fail: verification failed", outcome[0]);
        assertEquals("created", billingOrder(trans).getString("status"));
        // An empty JSON array shows that a refused receipt is not kept for retry.
        assertEquals("[]", Utils.loadString("gtPendingReceipt"));
    }

    @Test
    public void receiptUnverifiedForANetworkErrorIsRetriedOnItsTimerAcrossARestart() throws Exception {
        // the live verify and its first (immediate) retry both meet a server error
        billing("/failVerify?status=503");
        billing("/failVerify?status=503");
        BillingStandIn.nextPurchase(BillingStandIn.Outcome.COMPLETE);
        String[] outcome = pay(game, item("gem_980", trans));
        String network = Utils.getString(vng.com.gtsdk.R.string.gtsdk_network_response_error);
        assertEquals(network, tapAlert());
        assertEquals("fail: " + network, outcome[0]);
        // await polls until the saved queue holds the receipt with one counted verification.
        await("the receipt kept for a retry",
                () -> Utils.loadString("gtPendingReceipt").contains("\"countVerified\":1"));

        // While a receipt waits for its retry, a new purchase is refused with wait_to_purchase and
        // creates no server order.
        String[] again = pay(game, item("gem_980", trans + "b"));
        assertEquals(Utils.getString(R.string.gtpaymentkit_error_wait_to_purchase), tapAlert());
        assertEquals("fail: " + Utils.getString(R.string.gtpaymentkit_error_wait_to_purchase), again[0]);
        assertNull(billingOrder(trans + "b"));

        // Simulates an app restart so the retry runs from the saved queue rather than the old
        // in-memory timer.
        PayTestSupport.restart();
        assertEquals("created", billingOrder(trans).getString("status"));
        // due 10 s after the second failure (TimeVerify)
        await("the receipt retried", () -> BillingStandIn.ownedPurchases().isEmpty());
        // The retried verify succeeds because only two 503 responses were queued.
        assertEquals("verified", billingOrder(trans).getString("status"));
        assertEquals("[]", Utils.loadString("gtPendingReceipt"));
        // Both receipt queues are empty once the retry is verified.
        assertEquals("[]", Utils.loadString("gtVerifyReceipt"));
    }
}
