package vng.com.gtsdk.gtpaymentkit.listener;

import java.util.List;

import vng.com.gtsdk.core.model.SkuDetails;

/**
 * Store products found for a product-list lookup; empty when the lookup failed.
 */
public interface ProductListListener {
    /**
     * An empty list stands for failure, so callers cannot tell it apart from a lookup that found
     * no products.
     */
    void onFinished(List<SkuDetails> skuDetailsList);
}
