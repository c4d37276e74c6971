/*
 * Routes one MAX ad's listener calls into two slots: loadCallback receives the load result and
 * showCallback the display lifecycle. Load events and the terminal show events empty their slot
 * with getAndSet(null), so each request is answered once and later events find null and are
 * dropped. Clicks, displays and revenue only read the show slot.
 */
package com.session

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import kotlinx.atomicfu.AtomicRef

/** Hands a MAX interstitial's or app-open ad's events to the ad that loads it and to the ad that shows it. */
class AdEventListener(
    val loadCallback: AtomicRef<CachedAd?>,
    val showCallback: AtomicRef<CachedAd?>,
) : MaxAdListener, MaxAdRevenueListener {

    override fun onAdClicked(ad: MaxAd) {
        val (network, placement) = AppLovinAds.getNetworkNamePlacement(ad)
        showCallback.value?.reportEvent(AdImpression(network, placement))
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // The exception text joins the error's code and message with a space, so a null error
        // reads "null null".
        showCallback.getAndSet(null)?.dispatch(AdEventType.SHOW_FAILED, Exception("${error?.code} ${error?.message}"))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val (network, placement) = AppLovinAds.getNetworkNamePlacement(ad)
        showCallback.value?.dispatch(AdEventType.SHOWN, AdImpression(network, placement))
    }

    override fun onAdHidden(ad: MaxAd) {
        // Hiding ends the show, so the slot is emptied as DISMISSED goes out and any later show
        // events are ignored.
        showCallback.getAndSet(null)?.dispatch(AdEventType.DISMISSED, null)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        loadCallback.getAndSet(null)?.dispatch(AdEventType.LOAD_FAILED, Exception("${error?.code} ${error?.message}"))
    }

    override fun onAdLoaded(ad: MaxAd) {
        loadCallback.getAndSet(null)?.dispatch(AdEventType.LOADED, true)
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        val (network, placement) = AppLovinAds.getNetworkNamePlacement(ad)
        // When MAX hands a null ad, the revenue and its precision are passed on as null.
        showCallback.value?.reportRevenue(AdImpression(network, placement, ad?.revenue, ad?.revenuePrecision))
    }
}
