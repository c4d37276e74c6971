/*
 * Loads and shows Google Mobile Ads rewarded ads for a CachedAd, reporting each stage through
 * cachedAd.dispatch. load picks an ad unit id and starts RewardedAd.load, and RewardedLoadCallback
 * then dispatches either LOADED with a LoadedAd payload or LOAD_FAILED. show must follow a
 * successful load: it reads that payload, attaches FullScreenCallback and shows the ad with
 * UserRewardListener. Together these dispatch SHOWN, SHOW_FAILED, DISMISSED and REWARDED, and
 * report clicks and paid revenue.
 */
package com.session

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.github.aakira.napier.Napier

class RewardedAdSource : Component {

    /**
     * Read once when the instance is constructed, so later changes to the settings are not seen by
     * this instance.
     */
    private val adUnitId: String = AppConfig.settings.cacheKey

    override fun getTitle(): String = adUnitId
    override fun getSummary() = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    override fun load(cachedAd: CachedAd) {
        // Non-debuggable builds require the configured id: an empty one dispatches LOAD_FAILED and
        // returns before any request is made. Debuggable builds log a warning and use a fixed
        // decoded id instead of the configured one.
        val unitId =
            if (!CodecUtils.isDebuggable) {
                if (adUnitId.isEmpty()) {
                    cachedAd.dispatch(
                        AdEventType.LOAD_FAILED,
                        Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)))
                    )
                    return
                }
                adUnitId
            } else {
                Napier.w(
                    tag = RewardedAdSource::class.simpleName,
                    message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
                )
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            }
        val request = AdRequest.Builder().build()
        RewardedAd.load(
            AppContext.activity,
            unitId,
            request,
            RewardedLoadCallback(cachedAd)
        )
    }

    override fun show(cachedAd: CachedAd) {
        // The cast throws if payload is not the LoadedAd produced by a successful load, so show is
        // only valid after LOADED.
        val loaded = cachedAd.payload as LoadedAd
        val ad = loaded.ad
        // The content callback is set before show so that the shown, failed and dismissed events
        // of this display reach it.
        ad.fullScreenContentCallback = FullScreenCallback(cachedAd, loaded, ad)
        ad.show(AppContext.activity, UserRewardListener(cachedAd))
    }

    /**
     * Keeps the ad together with its short mediation adapter name so that click, show and revenue
     * reports can attribute it.
     */
    class LoadedAd(val ad: RewardedAd, val mediationAdapter: String)

    /**
     * Reports ready and open unconditionally; readiness here does not depend on whether an ad has
     * loaded.
     */
    override fun isReady() = true
    override fun isClosed() = false

    class RewardedLoadCallback(private val cachedAd: CachedAd) : RewardedAdLoadCallback() {
        /**
         * Logs the error, then dispatches LOAD_FAILED with an exception whose message carries the
         * SDK error code and message.
         */
        override fun onAdFailedToLoad(e: LoadAdError) {
            Napier.w(
                tag = RewardedAdSource::class.simpleName,
                message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e }
            )
            cachedAd.dispatch(
                AdEventType.LOAD_FAILED,
                Exception(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + e.code +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.message
                )
            )
        }

        override fun onAdLoaded(ad: RewardedAd) {
            // The adapter name is computed once and shared by the paid-event listener and the
            // payload; the listener is set before LOADED is dispatched so that revenue from any
            // later display is captured.
            val mediationAdapter = AdsConsent.pickLastSegment(ad.responseInfo.mediationAdapterClassName)
            ad.setOnPaidEventListener { adValue ->
                reportPaidEvent(cachedAd, mediationAdapter, ad, adValue)
            }

            cachedAd.dispatch(AdEventType.LOADED, LoadedAd(ad, mediationAdapter))
        }

        companion object {
            fun reportPaidEvent(
                cachedAd: CachedAd,
                mediationAdapter: String,
                ad: RewardedAd,
                adValue: AdValue
            ) {
                // valueMicros is millionths of the currency unit, so 2_500_000 micros is reported
                // as 2.5 in adValue.currencyCode.
                cachedAd.reportRevenue(
                    AdImpression(
                        mediationAdapter,
                        ad.adUnitId,
                        adValue.valueMicros / 1_000_000.0,
                        adValue.precisionType.toString(),
                        adValue.currencyCode
                    )
                )
            }
        }
    }

    class FullScreenCallback(
        private val cachedAd: CachedAd,
        private val loaded: LoadedAd,
        private val ad: RewardedAd
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            // Clicks go through reportEvent with an impression that has no revenue fields.
            cachedAd.reportEvent(AdImpression(loaded.mediationAdapter, ad.adUnitId))
        }

        override fun onAdDismissedFullScreenContent() {
            cachedAd.dispatch(AdEventType.DISMISSED, null)
        }

        override fun onAdFailedToShowFullScreenContent(e: AdError) {
            cachedAd.dispatch(
                AdEventType.SHOW_FAILED,
                Exception(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + e.code +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e.message
                )
            )
        }

        /**
         * SHOWN carries the impression; DISMISSED above carries no payload.
         */
        override fun onAdShowedFullScreenContent() {
            cachedAd.dispatch(
                AdEventType.SHOWN,
                AdImpression(loaded.mediationAdapter, ad.adUnitId)
            )
        }
    }

    class UserRewardListener(
        private val cachedAd: CachedAd
    ) : OnUserEarnedRewardListener {
        override fun onUserEarnedReward(item: RewardItem) {
            // The reward item's type and amount are ignored; only the fact of the reward is
            // dispatched.
            cachedAd.dispatch(AdEventType.REWARDED, null)
        }
    }

}
