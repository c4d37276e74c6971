/*
 * Builds an AppLovin MAX banner view for an ad session and manages its place in the activity's
 * window. loadAd creates the view, sizes it to full width, positions it, stores it in
 * session.payload.value, attaches the listener and a revenue callback, then starts auto-refresh
 * and the first load. addAdView, removeAdView and destroyAd act only on a MaxAdView already held
 * in that payload, so loadAd has to run first. The companion computes the banner pixel size once
 * and shares it across every controller instance.
 */
package com.session

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class AdBannerController {

    val label: String
        get() = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Returns without creating a view when the ad unit id is empty, so the session payload is left
     * unchanged.
     */
    fun loadAd(session: AdSession, customData: String) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // nothing to load without an ad unit id
        if (adUnitId.isEmpty()) {
            return
        }
        // build the banner ad view
        val currentActivity = AppContext.activity
        val adView = MaxAdView(adUnitId, currentActivity)
        // pixel size for full width
        val sizePx = sizeValue
        // Only the height of the size pair is used, because the width is MATCH_PARENT. For
        // example, a phone at density 2.0 gets 50 dp, which is 100 px tall.
        val heightPx = sizePx.second
        // layout params
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            heightPx
        )
        // position gravity based on configured position
        when (session.adUnit.position) {
            // Positions other than TOP and BOTTOM keep the default gravity of the layout params.
            AdUnit.BannerPosition.BOTTOM -> layoutParams.gravity = Gravity.BOTTOM
            AdUnit.BannerPosition.TOP -> layoutParams.gravity = Gravity.TOP
            else -> {}
        }
        // optional background color
        session.adUnit.backgroundColor?.let { color ->
            try {
                // Any error from setting the colour is swallowed, so a bad colour never stops the
                // banner from loading.
                adView.setBackgroundColor(color)
            } catch (ignored: Throwable) {}
        }
        adView.layoutParams = layoutParams
        // The view is stored before loading begins, so the add, remove and destroy methods can
        // reach it even if the load later fails.
        session.payload.value = adView
        // configure and load
        adView.setCustomData(customData)
        adView.setListener(AdViewListener(session, this@AdBannerController))
        adView.setRevenueListener { ad ->
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Runs once for each revenue callback and passes the network name, placement, revenue
            // and precision of that impression to the event reporter.
            EventReporter2.instance.reportRevenue(
                session, AdImpression(ad.networkName, ad.networkPlacement, ad.revenue, ad.revenuePrecision)
            )
        }
        // Auto-refresh is turned on before the first load, so the SDK keeps reloading the banner
        // after it is shown.
        adView.startAutoRefresh()
        adView.loadAd()
    }

    val adUnitId: String
        get() = AppConfig.settings.schema

    /**
     * Remove an existing ad view from its parent.
     */
    fun removeAdView(session: AdSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val adInstance = session.payload.value
        // Does nothing when the payload is not a MaxAdView or the view has no ViewGroup parent.
        if (adInstance is MaxAdView) {
            (adInstance.parent as? ViewGroup)?.removeView(adInstance)
        }
    }

    /**
     * Add an existing ad view to the activity's root view.
     */
    fun addAdView(session: AdSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        scope.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + adUnitId }
        val adInstance = session.payload.value
        if (adInstance is MaxAdView) {
            // Throws if there is no current activity. The view goes onto the decor view's root,
            // and Android refuses a view that already has a parent, so removeAdView must come
            // before re-adding.
            val rootView = AppContext.activity!!.window.decorView.rootView as ViewGroup
            rootView.addView(adInstance)
        }
    }

    /**
     * Tear down the banner by removing its view and destroying it.
     */
    fun destroyAd(session: AdSession) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // Detaches the view from the window before the SDK destroys it.
        removeAdView(session)
        (session.payload.value as? MaxAdView)?.destroy()
    }

    companion object {
        private val scope = TaggedLogger(AdBannerController::class)

        // Preferred banner size in pixels, larger on tablets
        private val sizeLazy = lazy {
            // Runs once, on first access, using the activity current at that moment. Tablets get
            // 728×90 dp and other devices 320×50 dp, both converted to pixels.
            if (AppLovinSdkUtils.isTablet(AppContext.activity)) {
                Pair(AppLovinSdkUtils.dpToPx(AppContext.activity, 728), AppLovinSdkUtils.dpToPx(AppContext.activity, 90))
            } else {
                Pair(AppLovinSdkUtils.dpToPx(AppContext.activity, 320), AppLovinSdkUtils.dpToPx(AppContext.activity, 50))
            }
        }

        val sizeValue: Pair<Int, Int>
            get() = sizeLazy.value

        /**
         * Gives the same cached pair as sizeValue.
         */
        val size: Pair<Int, Int>
            get() = sizeValue
    }

    /**
     * Only logs the SDK callbacks and changes no session or controller state.
     */
    private class AdViewListener(val session: AdSession, val owner: AdBannerController) : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            scope.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.shownFlag + "," + this.owner.adUnitId }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            // no-op: ad displayed event not used for banner
        }

        override fun onAdHidden(ad: MaxAd) {
            // no-op: hidden event not used for banner
        }

        // note: revenue reported via adView.setRevenueListener above
        override fun onAdClicked(ad: MaxAd) {
            scope.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.shownFlag + "," + this.owner.adUnitId }
        }

        /**
         * The error is nullable, so a missing error adds the text "null" for its code and message.
         */
        override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
            scope.logDebug {
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ) + session.shownFlag + "," + this.owner.adUnitId + StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)) + error?.code + StringDecoder.decoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ) + error?.message
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
            scope.logDebug {
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ) + session.shownFlag + "," + this.owner.adUnitId + StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)) + error?.code + StringDecoder.decoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ) + error?.message
            }
        }

        override fun onAdExpanded(ad: MaxAd) {
            scope.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.shownFlag + "," + this.owner.adUnitId }
        }

        override fun onAdCollapsed(ad: MaxAd) {
            scope.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + session.shownFlag + "," + this.owner.adUnitId }
        }
    }
}
