/* Stand-in for the Play Billing library: which purchase consumeAsync consumes. */
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unchecked here; the library's build() throws without a purchase token.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
