// Stand-in for Google Mobile Ads' InitializationStatus: handed over when initialization completes.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
