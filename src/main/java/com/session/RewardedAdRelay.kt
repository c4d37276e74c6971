/*
 * Bridges AppLovin MAX rewarded-ad callbacks to the CachedAd instances held in two shared atomic
 * slots, one for the ad being loaded and one for the ad being shown. Load outcomes and terminal
 * show outcomes take the ad out of its slot with getAndSet(null). In-progress show events only
 * read the show slot. Every callback first logs through Napier, using one of the nested message
 * objects.
 */
package com.session

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.AtomicRef

/**
 * Whoever starts a load or show must put the CachedAd into the matching slot before the SDK calls
 * back, or the callbacks find null and drop the event.
 */
internal class RewardedAdRelay(
    val loadCallback: AtomicRef<CachedAd?>,
    val showCallback: AtomicRef<CachedAd?>,
) : MaxRewardedAdListener, MaxAdRevenueListener {

    /**
     * Clicks are reported as impressions through reportEvent, and the ad stays in the show slot.
     */
    override fun onAdClicked(ad: MaxAd) {
        Napier.d(message = ClickedLogAction)
        val (network, placement) = AdDetails.getNetworkNamePlacement(ad)
        showCallback.value?.reportEvent(AdImpression(network, placement))
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Napier.d(message = DisplayFailedLogAction)
        // Clearing the slot here means any later show callbacks for this ad find null and do
        // nothing.
        showCallback.getAndSet(null)?.dispatch(
            AdEventType.SHOW_FAILED,
            Exception("${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${error?.code}${StringDecoder.decode(byteArrayOf(), byteArrayOf(9))}${error?.message}")
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Napier.d(message = DisplayedLogAction)
        val (network, placement) = AdDetails.getNetworkNamePlacement(ad)
        showCallback.value?.dispatch(AdEventType.SHOWN, AdImpression(network, placement))
    }

    override fun onAdHidden(ad: MaxAd) {
        Napier.d(message = HiddenLogAction)
        // A dismissal ends the show, so the slot is cleared, and later reward or revenue callbacks
        // for this ad are ignored.
        showCallback.getAndSet(null)?.dispatch(AdEventType.DISMISSED, null)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Napier.d(message = LoadFailedLogAction)
        loadCallback.getAndSet(null)?.dispatch(
            AdEventType.LOAD_FAILED,
            Exception("${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${error?.code}${StringDecoder.decode(byteArrayOf(), byteArrayOf(9))}${error?.message}")
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        Napier.d(message = LoadedLogAction)
        // Only the first load outcome after the slot is filled reaches the ad, because getAndSet
        // leaves null for any repeat.
        loadCallback.getAndSet(null)?.dispatch(AdEventType.LOADED, true)
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        Napier.d(message = RevenuePaidLogAction)
        val (network, placement) = AdDetails.getNetworkNamePlacement(ad)
        // Revenue and precision come straight from the MaxAd and may be null when the callback's
        // ad is null.
        showCallback.value?.reportRevenue(AdImpression(network, placement, ad?.revenue, ad?.revenuePrecision))
    }

    /**
     * Both deprecated video callbacks only log. Rewards arrive through onUserRewarded.
     */
    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoCompleted(ad: MaxAd) {
        Napier.d(message = VideoCompletedLogAction)
    }

    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoStarted(ad: MaxAd) {
        Napier.d(message = VideoStartedLogAction)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Napier.d(message = UserRewardedLogAction)
        showCallback.value?.dispatch(AdEventType.REWARDED, null)
    }

    /**
     * Each of these objects is a message lambda handed to Napier.d by the matching callback above.
     */
    object ClickedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object DisplayFailedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object DisplayedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object HiddenLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object LoadFailedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object LoadedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object RevenuePaidLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object VideoCompletedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object VideoStartedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    object UserRewardedLogAction : () -> String {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
