// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: the country code, taken from the device locale.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Taken from the locale, not from MAX's servers.
     */
    public String getCountryCode() {
        return countryCode;
    }
}
