/*
 * Wraps a rewarded adapter behind the Component interface, building it when state is first read
 * and forwarding every member except isClosed to it. The companion holds a shared configuration
 * that is built once from a consent-provided binding, or is null when no binding exists.
 */
package com.session

/**
 * Delegates to an [AppLovinAds.RewardedAdapter] that is created on first use.
 */
class LazyAdSource : Component {

    /**
     * Kotlin's default synchronized lazy means concurrent first calls still construct only one
     * adapter.
     */
    private val stateLazy: Lazy<AppLovinAds.RewardedAdapter> =
        lazy { AppLovinAds.RewardedAdapter() }

    val state: AppLovinAds.RewardedAdapter get() = stateLazy.value

    override fun getSummary() = state.summary

    override fun isReady(): Boolean = state.isReady

    override fun getTitle() = state.title

    override fun load(cachedAd: CachedAd) {
        state.load(cachedAd)
    }

    override fun show(cachedAd: CachedAd) {
        state.show(cachedAd)
    }

    /**
     * Always reports open, whatever the adapter's own state.
     */
    override fun isClosed() = false

    companion object {
        private val configLazy = lazy {
            // With no binding the list is empty and the whole lazy yields null; that null is
            // cached, so a binding available later is never picked up.
            val bindings = buildList {
                AdsConsent.buildRewardedBinding()?.let(this::add)
            }.ifEmpty { return@lazy null }
            AdConfig(StringDecoder.decode(byteArrayOf(63), byteArrayOf(9)), bindings)
        }

        val config get() = configLazy.value
    }

}
