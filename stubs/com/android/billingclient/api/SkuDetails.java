// Stand-in for Google Play Billing's legacy SkuDetails: a product's id, title and price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String introductoryPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Takes the fields directly, whereas Play Billing's SkuDetails is parsed from a JSON string.
     */
    public SkuDetails(String sku, String title, String introductoryPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.introductoryPrice = introductoryPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }
    public String getTitle() { return title; }
    public String getIntroductoryPrice() { return introductoryPrice; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
}
