// Stand-in for Google Mobile Ads' AdValue: the revenue of one ad impression.
package com.google.android.gms.ads;

public final class AdValue {
    private final long valueMicros;
    private final int precisionType;
    private final String currencyCode;

    public AdValue(long valueMicros, int precisionType, String currencyCode) {
        this.valueMicros = valueMicros;
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
