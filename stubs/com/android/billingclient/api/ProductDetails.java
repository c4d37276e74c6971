// Stand-in for Google Play Billing's ProductDetails: a product with one price (one-time or one subscription offer).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    /** offerToken null: a one-time product; otherwise one subscription offer with that token. */
    public ProductDetails(String productId, String productType, String name, String formattedPrice,
                          long priceAmountMicros, String priceCurrencyCode, String offerToken) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        // Every product here gets either one one-time price or exactly one subscription offer with
        // a single pricing phase, while Play Billing can return several offers with several phases
        // each.
        if (offerToken == null) {
            oneTime = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode);
            offers = null;
        } else {
            oneTime = null;
            offers = Collections.singletonList(new SubscriptionOfferDetails(offerToken,
                    new PricingPhase(formattedPrice, priceAmountMicros, priceCurrencyCode)));
        }
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getName() { return name; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    @Override
    public String toString() { return "ProductDetails(" + productId + ", " + productType + ")"; }

    /**
     * Inherits PricingPhase's getters in this stub; in Play Billing it is a separate class, not a
     * PricingPhase.
     */
    public static final class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            super(formattedPrice, priceAmountMicros, priceCurrencyCode);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;
        PricingPhases(List<PricingPhase> list) { this.list = list; }
        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }
}
