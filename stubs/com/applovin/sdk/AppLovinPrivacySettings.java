// Stand-in for AppLovin MAX's AppLovinPrivacySettings: accepts the user's consent; the stand-in ads use no personal data.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {}

    /**
     * Ignored here; MAX keeps the consent.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {}
}
