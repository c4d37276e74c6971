// Stand-in for Google Mobile Ads' ResponseInfo: no mediation adapter served the stand-in ads, so its class name is null.
package com.google.android.gms.ads;

public final class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
