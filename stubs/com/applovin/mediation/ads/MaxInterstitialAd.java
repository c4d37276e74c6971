// Stand-in for AppLovin MAX's MaxInterstitialAd.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdListener;

public final class MaxInterstitialAd extends FullscreenAd {
    /**
     * The context is ignored here, while AppLovin's own interstitial uses it.
     */
    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, false);
    }

    public void setListener(MaxAdListener listener) {
        setAnyListener(listener);
    }
}
