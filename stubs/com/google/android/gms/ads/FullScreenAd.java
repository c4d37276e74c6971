// Stand-in for what Google Mobile Ads' full-screen ads share: a load for a non-empty unit id, then one show (shown, paid, rewarded if so, dismissed).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener = value -> {};
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posts the load's outcome: loaded for a non-empty unit id unless a test makes loads fail. */
    protected static void load(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(new LoadAdError(1, "Invalid ad unit id."));
            } else if (MobileAds.failLoads) {
                failed.accept(new LoadAdError(3, "No fill."));
            } else {
                loaded.run();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback != null ? callback : new FullScreenContentCallback() {};
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener != null ? listener : value -> {};
    }

    /** Shows the ad once: shown, paid, [reward], dismissed; a second show fails. */
    protected void present(Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            // Always reports zero micros in USD; the SDK reports the impression's estimated
            // revenue.
            paidListener.onPaidEvent(new AdValue(0, 0, "USD"));
            reward.run();
            // Dismissal follows at once in the same post; in the SDK it waits for the player to
            // close the ad.
            callback.onAdDismissedFullScreenContent();
        });
    }
}
