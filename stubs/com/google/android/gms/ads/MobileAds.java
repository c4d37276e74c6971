// Stand-in for Google Mobile Ads' MobileAds: initialization that completes at once, and switches for tests to make loads fail or skip rewards.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /** Set by tests only: every ad load then fails. */
    public static boolean failLoads;
    /** Set by tests only: rewarded ads are closed before their reward. */
    public static boolean skipRewards;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes on the next main-loop turn with an empty status; the SDK reports each
        // adapter's state.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
