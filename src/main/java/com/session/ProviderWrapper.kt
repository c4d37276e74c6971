/*
 * Creates the MAX interstitial adapter only on first use and forwards every Component call to it.
 * The companion builds the fallback AdConfig once per process.
 */
package com.session

/**
 * Delegates to an [AppLovinAds.InterstitialAdapter] that is created on first use.
 */
class ProviderWrapper : Component {
    private val stateLazy = lazy { AppLovinAds.InterstitialAdapter() }

    val state: AppLovinAds.InterstitialAdapter get() = stateLazy.value

    override fun getSummary(): String = state.summary

    override fun isReady(): Boolean = state.isReady

    override fun getTitle(): String = state.title

    override fun load(cachedAd: CachedAd) = state.load(cachedAd)

    override fun show(cachedAd: CachedAd) = state.show(cachedAd)

    /**
     * Reports the ad as never closed, whatever the adapter's state.
     */
    override fun isClosed(): Boolean = false

    companion object {
        private val configLazy = lazy {
            // AdMob's interstitials first, then MAX app-open ads, stand in for a MAX interstitial that fails
            val bindings = buildList {
                AdsConsent.buildInterstitialBinding()?.let(this::add)
                // An app-open binding is added only when the settings carry a non-empty ad unit
                // id.
                Diagnostics.settings.appOpenAdUnitId.takeIf { it.isNotEmpty() }?.let { add(AdConfig.Binding(AppOpenAdLoader(), 1200000)) }
            }.ifEmpty { return@lazy null }
            AdConfig("interstitial", bindings)
        }

        /**
         * With neither binding, the lazy value is null, and because lazy caches its value, every
         * later call also returns null.
         */
        fun getConfig(): AdConfig? = configLazy.value
    }
}
