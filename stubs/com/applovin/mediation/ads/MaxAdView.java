// Stand-in for AppLovin MAX's MaxAdView: an empty banner view whose load succeeds (and is paid) for a non-empty unit id.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setCustomData(String customData) {}

    /**
     * Does nothing, while MAX's banner refreshes itself, so here only loadAd calls bring a new ad.
     */
    public void startAutoRefresh() {}

    /** Stops the banner: a load still under way reports nothing. */
    public void destroy() {
        listener = null;
        revenueListener = null;
    }

    /**
     * The view stays empty even after a successful load.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = FullscreenAd.loadError(adUnitId);
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}
