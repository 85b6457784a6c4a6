/*
 * Stand-in for the Play Billing library: the stand-in store's state (its products, the purchases the user owns, the
 * purchase history) and the small control surface a test uses. Nothing outside tests calls the public methods: by
 * default a purchase flow ends unpaid, reported as a user cancel. Tokens and order ids are generated; the signature
 * of a purchase is FNV-1a 64 (hex) over its JSON, the digest the stand-in servers use (Http.sign(receipt)).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingStandIn {
    /** How the next purchase flow ends: unpaid (user cancel), paid, or left pending. */
    public enum Outcome { UNPAID, COMPLETE, PENDING }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static final Map<String, JSONObject> history = new LinkedHashMap<>();
    private static Outcome next = Outcome.UNPAID;
    static String packageName;

    static {
        reset();
    }

    private BillingStandIn() {
    }

    /** Back to the default store: three products, nothing owned, no history, the next flow unpaid. */
    public static void reset() {
        products.clear();
        owned.clear();
        history.clear();
        next = Outcome.UNPAID;
        addProduct("gem_60", "60 Gems", 990000L, "USD");
        addProduct("gem_300", "300 Gems", 4990000L, "USD");
        addProduct("gem_980", "980 Gems", 14990000L, "USD");
    }

    /** Sets how the next purchase flow ends (once; the one after it is unpaid again). */
    public static void nextPurchase(Outcome outcome) {
        next = outcome;
    }

    private static void addProduct(String productId, String title, long priceAmountMicros, String currencyCode) {
        String price = String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6);
        products.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP, title, title,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode, price)));
    }

    /** A purchase the user made earlier and that is not consumed yet. */
    public static Purchase addOwnedPurchase(String productId) {
        return purchase(record(productId, "", false, true));
    }

    /** A pre-registration reward: owned, with no order id and no developer payload. */
    public static Purchase addReward(String productId) {
        return purchase(record(productId, "", false, false));
    }

    /** The purchases owned now (consumed ones are gone). */
    public static List<Purchase> ownedPurchases() {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject rec : owned) {
            list.add(purchase(rec));
        }
        return list;
    }

    static Outcome takeOutcome() {
        Outcome o = next;
        next = Outcome.UNPAID;
        return o;
    }

    static ProductDetails product(String productId) {
        return products.get(productId);
    }

    static boolean owns(String productId) {
        for (JSONObject rec : owned) {
            if (productId.equals(rec.optString("productId"))) {
                return true;
            }
        }
        return false;
    }

    /** Records a purchase; a pending one is neither owned nor in the history until it is paid. */
    static JSONObject record(String productId, String accountId, boolean pending, boolean withOrder) {
        JSONObject rec = new JSONObject();
        try {
            if (withOrder) {
                rec.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                        RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            }
            if (packageName != null) {
                rec.put("packageName", packageName);
            }
            rec.put("productId", productId);
            rec.put("purchaseTime", System.currentTimeMillis());
            rec.put("purchaseState", pending ? 4 : 0);
            rec.put("purchaseToken", token());
            if (!accountId.isEmpty()) {
                rec.put("obfuscatedAccountId", accountId);
            }
            rec.put("quantity", 1);
            rec.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!pending) {
            owned.add(rec);
            history.remove(productId);
            history.put(productId, rec);
        }
        return rec;
    }

    static Purchase purchase(JSONObject rec) {
        try {
            if (!rec.has("packageName") && packageName != null) {
                rec.put("packageName", packageName);
            }
            String json = rec.toString();
            return new Purchase(json, sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The latest purchase of each product, newest first, consumed ones included. */
    static List<PurchaseHistoryRecord> history() {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (JSONObject rec : history.values()) {
            Purchase p = purchase(rec);
            try {
                list.add(0, new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static boolean consume(String purchaseToken) {
        for (JSONObject rec : owned) {
            if (rec.optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(rec);
                return true;
            }
        }
        return false;
    }

    private static String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }

    /**
     * Play Billing signs purchase JSON with RSA and gives the signature in Base64; this 16-digit
     * hex digest will not verify against a Play public key.
     */
    static String sign(String data) {
        long h = 0xcbf29ce484222325L;
        for (byte b : data.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }
}
