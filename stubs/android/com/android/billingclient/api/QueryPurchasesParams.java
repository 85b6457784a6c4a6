/* Stand-in for the Play Billing library: the product type queryPurchasesAsync lists. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    /**
     * Unchecked; the library's build rejects a missing product type.
     */
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
