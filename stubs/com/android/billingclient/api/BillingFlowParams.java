// Stand-in for Google Play Billing's BillingFlowParams: what a purchase flow is launched with.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParams;
    String accountId;
    String profileId;

    private BillingFlowParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { p.productDetailsParams = list; return this; }
        /**
         * Ignored in this stub, unlike Play Billing, where it names the SkuDetails product to buy.
         */
        public Builder setSkuDetails(SkuDetails s) { return this; }
        /**
         * Also ignored here; Play Billing keeps the flag to mark the price as personalized.
         */
        public Builder setIsOfferPersonalized(boolean personalized) { return this; }
        public Builder setObfuscatedAccountId(String id) { p.accountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { p.profileId = id; return this; }
        public BillingFlowParams build() { return p; }
    }

    public static final class ProductDetailsParams {
        ProductDetails details;

        private ProductDetailsParams() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();
            public Builder setProductDetails(ProductDetails d) { p.details = d; return this; }
            public Builder setOfferToken(String token) { return this; }
            public ProductDetailsParams build() { return p; }
        }
    }
}
