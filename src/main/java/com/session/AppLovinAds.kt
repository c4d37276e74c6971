/*
 * Sets up the AppLovin MAX SDK and provides two ad adapters, one for interstitials and one for
 * rewarded ads, each tied to an ad unit id read from AppConfig.settings. initialize sets consent
 * and the mediation provider, registers AdFlows, sets sdkInitialized, and then starts SDK init.
 * The completion callback dispatches an ACTION event and records the country code in Crashlytics.
 * Each adapter creates its SDK ad object on its first load and attaches a relay that shares the
 * adapter's loadCallbacks and showCallbacks atomics. Both adapters report isReady from
 * sdkInitialized, so initialize must run before they report ready.
 */
package com.session

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic

object AppLovinAds {
    /**
     * Volatile because initialize writes it and isReady on either adapter reads it. It turns true
     * before initializeSdk's callback fires, so it means init was started, not that it finished.
     */
    @Volatile
    var sdkInitialized = false

    fun initialize() {
        Napier.d { Decoders.decode(byteArrayOf(), byteArrayOf()) }

        // Consent and mediation provider are set before initializeSdk so they are already in place
        // when the SDK starts.
        AppLovinPrivacySettings.setHasUserConsent(true, AppContext.activity)
        AppLovinSdk.getInstance(AppContext.activity).setMediationProvider(mediationProvider)

        AdFlows.register()
        // Set right after AdFlows.register returns, so adapters report ready while SDK init is
        // still pending.
        sdkInitialized = true
        AppLovinSdk.initializeSdk(AppContext.activity) { configuration ->
            Responder.dispatch(EventType.ACTION.ordinal, true)
            Napier.d { Decoders.decode(byteArrayOf(), byteArrayOf()) + configuration.countryCode }
            FirebaseCrashlytics.getInstance().setCustomKey(Decoders.decode(byteArrayOf(), byteArrayOf()), configuration.countryCode)
        }
    }

    /**
     * Every read builds a new Binding with a fresh InterstitialAdapter, and therefore a separate
     * SDK ad object. It is null when the timezone setting is empty.
     */
    val interstitialAdConfig: AdConfig.Binding?
        get() = AppConfig.settings.timezone.takeIf { it.isNotEmpty() }?.let {
            AdConfig.Binding(InterstitialAdapter(), 1200000)
        }

    val rewardedAdConfig: AdConfig.Binding?
        get() = AppConfig.settings.charsetName.takeIf { it.isNotEmpty() }?.let {
            AdConfig.Binding(RewardedAdapter(), 1200000)
        }

    /**
     * A null ad, or missing fields, gives empty strings; for example, null gives ("", "").
     */
    fun getNetworkNamePlacement(ad: MaxAd?): Pair<String, String> {
        val network = ad?.networkName.orEmpty()
        val placement = ad?.networkPlacement.orEmpty()
        return network to placement
    }

    class InterstitialAdapter : Component {
        private val adUnitId = AppConfig.settings.timezone
        private var interstitialAd: MaxInterstitialAd? = null
        /**
         * loadCallbacks holds the CachedAd waiting for a load result, and showCallbacks holds the
         * one being shown. The relay created in load reads both.
         */
        private val loadCallbacks = atomic<CachedAd?>(null)
        private val showCallbacks = atomic<CachedAd?>(null)

        override fun isClosed(): Boolean =
            false

        override fun isReady(): Boolean =
            sdkInitialized

        override fun getSummary(): String =
            Decoders.decode(byteArrayOf(), byteArrayOf())

        override fun getTitle(): String =
            adUnitId

        /**
         * If load never created the ad, or it is not ready, SHOW_FAILED is sent at once without
         * calling the SDK. showCallbacks is set before showAd so the relay can target this
         * CachedAd.
         */
        override fun show(cachedAd: CachedAd) {
            val adInstance = interstitialAd
            if (adInstance != null && adInstance.isReady) {
                showCallbacks.value = cachedAd
                adInstance.showAd(cachedAd.displayTitle, cachedAd.describe())
            } else {
                cachedAd.dispatch(AdEventType.SHOW_FAILED, Exception(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))))
            }
        }

        override fun load(cachedAd: CachedAd) {
            // An empty ad unit id fails the load without creating any SDK object.
            if (adUnitId.isEmpty()) {
                cachedAd.dispatch(AdEventType.LOAD_FAILED, Exception(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))))
                return
            }

            // Only the first load creates the ad and wires the relay; later calls reuse the same
            // instance and listeners.
            val adInstance = interstitialAd ?: MaxInterstitialAd(adUnitId, AppContext.activity).apply {
                interstitialAd = this
                val relay = AdEventListener(loadCallbacks, showCallbacks)
                setRevenueListener(relay)
                setListener(relay)
            }

            // An ad that is already loaded reports LOADED synchronously and clears the pending
            // target. Otherwise the result arrives through the relay. A second load before the
            // first completes overwrites loadCallbacks, so only the latest CachedAd receives the
            // result.
            if (adInstance.isReady) {
                loadCallbacks.value = null
                cachedAd.dispatch(AdEventType.LOADED, true)
            } else {
                loadCallbacks.value = cachedAd
                adInstance.loadAd()
            }
        }
    }

    /**
     * Follows the same load and show flow as InterstitialAdapter, but gets its ad through
     * MaxRewardedAd.getInstance and relays events through RewardedAdRelay.
     */
    class RewardedAdapter : Component {
        private val adUnitId = AppConfig.settings.charsetName
        private var rewardedAd: MaxRewardedAd? = null
        private val loadCallbacks = atomic<CachedAd?>(null)
        private val showCallbacks = atomic<CachedAd?>(null)

        override fun isClosed(): Boolean =
            false

        override fun isReady(): Boolean =
            sdkInitialized

        override fun getSummary(): String =
            Decoders.decode(byteArrayOf(), byteArrayOf())

        override fun getTitle(): String =
            adUnitId

        override fun show(cachedAd: CachedAd) {
            val adInstance = rewardedAd
            if (adInstance != null && adInstance.isReady) {
                showCallbacks.value = cachedAd
                adInstance.showAd(cachedAd.displayTitle, cachedAd.describe())
            } else {
                cachedAd.dispatch(AdEventType.SHOW_FAILED, Exception(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))))
            }
        }

        override fun load(cachedAd: CachedAd) {
            if (adUnitId.isEmpty()) {
                cachedAd.dispatch(AdEventType.LOAD_FAILED, Exception(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))))
                return
            }

            val adInstance = rewardedAd ?: MaxRewardedAd.getInstance(adUnitId, AppContext.activity).apply {
                rewardedAd = this
                val relay = RewardedAdRelay(loadCallbacks, showCallbacks)
                setRevenueListener(relay)
                setListener(relay)
            }

            if (adInstance.isReady) {
                loadCallbacks.value = null
                cachedAd.dispatch(AdEventType.LOADED, true)
            } else {
                loadCallbacks.value = cachedAd
                adInstance.loadAd()
            }
        }
    }

    /**
     * Initialized when the object is created, so it is ready before initialize passes it to
     * setMediationProvider.
     */
    val mediationProvider = Decoders.decode(byteArrayOf(), byteArrayOf())
}
