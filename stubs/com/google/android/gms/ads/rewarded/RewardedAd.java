// Stand-in for Google Mobile Ads' RewardedAd: loads for any non-empty unit id and, shown once, is shown, grants its reward (unless a test skips it) and is dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    /**
     * The reward comes at once during show; the SDK grants it only after enough of the ad has been
     * watched.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(() -> {
            if (!MobileAds.skipRewards) rewardListener.onUserEarnedReward(new RewardItem());
        });
    }
}
