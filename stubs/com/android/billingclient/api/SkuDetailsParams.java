// Stand-in for Google Play Billing's legacy SkuDetailsParams: sku type and ids to look up.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private SkuDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Type and ids are ignored, so the params hold nothing.
         */
        public Builder setType(String type) { return this; }
        public Builder setSkusList(List<String> skus) { return this; }
        public SkuDetailsParams build() { return new SkuDetailsParams(); }
    }
}
