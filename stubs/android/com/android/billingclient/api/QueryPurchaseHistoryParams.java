/* Stand-in for the Play Billing library: the product type queryPurchaseHistoryAsync lists. */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    /**
     * Unchecked here; the library's build rejects a missing product type.
     */
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
