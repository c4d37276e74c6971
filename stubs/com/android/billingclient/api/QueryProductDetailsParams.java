// Stand-in for Google Play Billing's QueryProductDetailsParams: product ids and types to look up.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> products = java.util.Collections.emptyList();
        public Builder setProductList(List<Product> list) { products = list; return this; }
        /**
         * Defaults to an empty list and checks nothing, while Play Billing rejects an empty list
         * or mixed product types.
         */
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
    }

    public static final class Product {
        String productId;
        String productType;

        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product p = new Product();
            public Builder setProductId(String id) { p.productId = id; return this; }
            public Builder setProductType(String type) { p.productType = type; return this; }
            public Product build() { return p; }
        }
    }
}
