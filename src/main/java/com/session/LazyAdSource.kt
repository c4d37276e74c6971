package com.session

/**
 * Delegates to an [AppLovinAds.RewardedAdapter] that is created on first use.
 */
class LazyAdSource : Component {

    private val stateLazy: Lazy<AppLovinAds.RewardedAdapter> =
        lazy { AppLovinAds.RewardedAdapter() }

    val state: AppLovinAds.RewardedAdapter get() = stateLazy.value

    override val summary get() = state.summary

    override val isReady: Boolean get() = state.isReady

    override val title get() = state.adUnitId

    override fun stop(cachedAd: CachedAd) {
        state.stop(cachedAd)
    }

    override fun start(cachedAd: CachedAd) {
        state.start(cachedAd)
    }

    override val isClosed get() = false

    companion object {
        private val configLazy = lazy {
            val bindings = buildList {
                AdNetworks.buildRemoteConfigTask()?.let(this::add)
            }.ifEmpty { return@lazy null }
            AdConfig(StringDecoder.decode(byteArrayOf(63), byteArrayOf(9)), bindings)
        }

        val config get() = configLazy.value
    }

}
