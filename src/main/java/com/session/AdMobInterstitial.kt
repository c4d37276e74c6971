/*
 * Wraps a Google Mobile Ads interstitial behind the Component interface and reports outcomes
 * through the CachedAd handle rather than through return values. load requests an ad and
 * dispatches LOADED with a LoadedAd payload, or LOAD_FAILED. show must come after a successful
 * load, because it casts handle.payload back to LoadedAd and installs callbacks that dispatch
 * SHOWN, DISMISSED or SHOW_FAILED. Paid events go to reportRevenue and clicks go to reportEvent,
 * both tagged with the adapter name found at load time.
 */
package com.session

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import io.github.aakira.napier.Napier

class AdMobInterstitial : Component {

    /**
     * Read once at construction, so getTitle and load share this value for the life of the
     * instance.
     */
    private val adUnitId = AppConfig.settings.adUnitId

    /** Payload dispatched once the ad has loaded: the ad plus its mediation adapter name. */
    class LoadedAd(val ad: InterstitialAd, val adapterName: String)

    override fun getSummary(): String =
        StringDecoder.decode(byteArrayOf(), byteArrayOf())

    override fun getTitle(): String = adUnitId

    /**
     * Fixed answers that do not depend on whether an ad has loaded or been shown.
     */
    override fun isReady(): Boolean = true

    override fun isClosed(): Boolean = false

    val isRewarded: Boolean = false

    override fun bind(handle: CachedAd, label: Label) {
        super.bind(handle, label)
    }

    override fun load(handle: CachedAd) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())

        // Non-debuggable builds with an empty configured id dispatch LOAD_FAILED and return before
        // any request is made. Debuggable builds log a warning and use a fixed decoded id instead
        // of the configured one.
        val unitId = if (!CodecUtils.isDebuggable) {
            if (adUnitId.isEmpty()) {
                val msg = StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
                handle.dispatch(AdEventType.LOAD_FAILED, Exception(msg))
                return
            }
            adUnitId
        } else {
            Napier.w(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }

        val request = AdRequest.Builder().build()
        StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
        InterstitialAd.load(
            AppContext.activity,
            unitId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    handle.dispatch(
                        AdEventType.LOAD_FAILED,
                        Exception(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) +
                                "${error.code}" + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + error.message
                        ),
                    )
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    // Computed once per loaded ad and reused by the paid-event listener here and
                    // by the click and shown events in show.
                    val adapterName = AdsConsent.pickLastSegment(ad.responseInfo.mediationAdapterClassName)
                    ad.setOnPaidEventListener { value ->
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        // valueMicros is divided by one million to give currency units. For
                        // example, 1_250_000 micros becomes 1.25.
                        handle.reportRevenue(
                            AdImpression(
                                adapterName,
                                ad.adUnitId,
                                value.valueMicros / 1_000_000.0,
                                value.precisionType.toString(),
                                value.currencyCode,
                            )
                        )
                    }
                    // show expects handle.payload to hold this LoadedAd, and any other payload
                    // makes its cast throw.
                    handle.dispatch(AdEventType.LOADED, LoadedAd(ad, adapterName))
                }
            })
    }

    override fun show(handle: CachedAd) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // Unchecked cast, so calling show without a prior successful load, or with a null payload,
        // throws here.
        val loaded = handle.payload as LoadedAd
        val ad = loaded.ad
        // Installed before ad.show so that no full-screen event is missed. Each SDK event becomes
        // a dispatch or report on the same handle.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                handle.reportEvent(AdImpression(loaded.adapterName, ad.adUnitId))
            }

            override fun onAdDismissedFullScreenContent() {
                handle.dispatch(AdEventType.DISMISSED, null)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                handle.dispatch(
                    AdEventType.SHOW_FAILED,
                    Exception(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) +
                            "${error.code}" + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + error.message
                    ),
                )
            }

            override fun onAdShowedFullScreenContent() {
                handle.dispatch(
                    AdEventType.SHOWN,
                    AdImpression(loaded.adapterName, ad.adUnitId),
                )
            }
        }
        ad.show(AppContext.activity)
    }
}
