/*
 * Exposes a fixed SDK tag and the default locale as language-country, both read once at class
 * load, so later locale changes go unseen; US English gives "en-US".
 */
package com.session;

import java.util.Locale;

public final class RegionInfo {
    public static final String sdkTag = Decoders.decode(new byte[]{}, new byte[]{});
    public static final String region;

    static {
        Locale l = Locale.getDefault();
        region = l.getLanguage() + "-" + l.getCountry();
    }

    public static String getSdkTag() {
        return sdkTag;
    }

    public static String getRegion() {
        return region;
    }
}
