// Stand-in for AppLovin MAX's MaxAd: a served stand-in ad, earning nothing.
package com.applovin.mediation;

public final class MaxAd {
    private final String networkPlacement;

    public MaxAd(String adUnitId) {
        this.networkPlacement = adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    /**
     * Always 0 here, while MAX reports the impression's revenue.
     */
    public double getRevenue() {
        return 0.0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }
}
