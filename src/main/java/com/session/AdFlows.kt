/*
 * Connects EventScheduler's bus requests to the interstitial and rewarded pipelines and keeps the
 * on-screen banners. A load request is resent to the pipeline's LOAD id, and the pipeline's answer
 * is mapped back to the caller's id. A show request is dispatched to the pipeline's secondary id.
 * An AD_UNITS list rebuilds the whole banner set. The module is registered with the bus only once,
 * through the lazy property.
 */
package com.session

import com.session.BasePageLoader.Outcome
import com.session.BasePageLoader.ShowRequest

/**
 * The full-screen ad pipelines and the banners on the bus: EventScheduler's show and load ids are relayed
 * to the pipelines' own ids; a list of ad units (EventType.AD_UNITS) replaces the banners on screen.
 */
object AdFlows : SinkProvider {
    private val interstitial = InterstitialFlow(100)
    /**
     * AdEventType has 9 entries, so the rewarded pipeline's base is 109, one full set of event ids
     * above the interstitial's base of 100.
     */
    private val rewarded = RewardedFlow(100 + AdEventType.entries.size)
    private val banner = AdBannerController()
    private val banners = mutableListOf<AdSession>()

    // Once: AppLovinAds.initialize runs again with each new activity
    private val registered by lazy { Responder.getQueue().registerModule(this) }

    fun register() = registered

    override fun getStages(): List<PipelineStage<*, *>> = interstitial.getStages() + rewarded.getStages() + listOf(
        relayLoad(EventType.AD_INTERSTITIAL_LOAD, interstitial),
        relayLoad(EventType.AD_REWARDED_LOAD, rewarded),
        relayShow(EventType.AD_INTERSTITIAL_SHOW, interstitial),
        relayShow(EventType.AD_REWARDED_SHOW, rewarded),
        EventQueue(EventType.AD_UNITS.ordinal, ::showBanners),
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    /**
     * An answer code of 1 from the pipeline reaches the caller as SUCCESS and any other code as
     * FAILED; the pipeline's data is passed on in both cases.
     */
    private fun relayLoad(type: EventType, flow: BasePageLoader) = RequestQueue(type.ordinal) { id: Int, outcome: Outcome, _: StateWrapper ->
        Responder.enqueueWithCallback(flow.computeId(AdEventType.LOAD), outcome) { code: Int, _: String, data: Any? ->
            Responder.enqueueEvent(id, code, (if (code == 1) ErrorCode.SUCCESS else ErrorCode.FAILED).ordinal, data)
        }
    }

    private fun relayShow(type: EventType, flow: BasePageLoader) =
        EventQueue(type.ordinal) { _: Int, request: ShowRequest, _: StateWrapper -> Responder.dispatch(flow.getSecondaryId(), request) }

    private fun showBanners(id: Int, units: List<AdUnit>, state: StateWrapper) {
        // The old banners are destroyed before the new list is built, so an empty list clears
        // every banner from the screen.
        banners.forEach(banner::destroyAd)
        banners.clear()
        for (unit in units) {
            val session = AdSession(unit, banner.label, unit.unitId)
            banner.loadAd(session, Diagnostics.store.trackingId)
            banner.addAdView(session)
            banners.add(session)
        }
    }
}
