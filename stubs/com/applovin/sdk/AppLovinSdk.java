// Stand-in for AppLovin MAX's AppLovinSdk: initialization that completes at once, and switches for tests to make loads fail, skip rewards or click ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Locale;

public final class AppLovinSdk {
    /** Set by tests only: every MAX ad load then fails. */
    public static boolean failLoads;
    /** Set by tests only: rewarded ads are closed before their reward. */
    public static boolean skipRewards;
    /** Set by tests only: the user clicks each full-screen ad shown. */
    public static boolean clickAds;

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private AppLovinSdk() {}

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String provider) {}

    /**
     * Completes on the next main-thread turn with no network call, giving only the device locale's
     * country.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        String country = Locale.getDefault().getCountry();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(country)));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
