// Stand-in for what AppLovin MAX's full-screen ads share: a load for a non-empty unit id, then one show (displayed, clicked if a test says,
// paid, rewarded if so, hidden); the units shown are kept in a list tests can read.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import java.util.ArrayList;
import java.util.List;

abstract class FullscreenAd {
    public static final List<String> shownUnits = new ArrayList<>();
    private final String adUnitId;
    private final boolean rewarded;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    static MaxError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) return new MaxError(-1, "Invalid ad unit id");
        return AppLovinSdk.failLoads ? new MaxError(204, "No fill") : null;
    }

    void setAnyListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        // No network request: the outcome depends only on the unit id and AppLovinSdk.failLoads,
        // and it is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = loadError(adUnitId);
            if (error == null) loaded = new MaxAd(adUnitId);
            if (listener == null) return;
            if (error != null) listener.onAdLoadFailed(adUnitId, error);
            else listener.onAdLoaded(loaded);
        });
    }

    public void showAd(String placement, String customData) {
        // Nothing appears on screen; the whole show, from displayed to hidden, runs in one
        // main-thread task instead of waiting for the user to close it.
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = loaded;
            loaded = null;
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(-1, "Ad not ready"));
                return;
            }
            shownUnits.add(adUnitId);
            listener.onAdDisplayed(ad);
            if (AppLovinSdk.clickAds) listener.onAdClicked(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (rewarded && !AppLovinSdk.skipRewards && listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }
}
