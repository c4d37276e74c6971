// Stand-in for AppLovin MAX's MaxAppOpenAd.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.mediation.MaxAdListener;

public final class MaxAppOpenAd extends FullscreenAd {
    /**
     * The context is ignored here, while AppLovin's own app-open ad uses it.
     */
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, false);
    }

    public void setListener(MaxAdListener listener) {
        setAnyListener(listener);
    }
}
