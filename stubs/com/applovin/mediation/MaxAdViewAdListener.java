// Stand-in for AppLovin MAX's MaxAdViewAdListener: adds a banner's expand and collapse events (never called here).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
