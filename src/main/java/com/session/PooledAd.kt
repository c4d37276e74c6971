/*
 * Tracks whether a pooled ad has been handed to a pipeline through one atomic delegate, which both
 * config and dispatch read on every call.
 */
package com.session

import kotlinx.atomicfu.atomic

/**
 * An ad an [AdConfig] pool preloads. Until a pipeline takes it, its events go to the pool (bus id [serial]);
 * then to the taking session, except the dismissal, which the pool turns into FINISHED and reloads.
 */
class PooledAd(private val serial: Int, ttlMillis: Int, val tag: String, override val label: String) : CachedAd(serial, ttlMillis) {
    private val own = Session(tag, label, "")
    val delegate = atomic<CachedAd?>(null)

    /**
     * Until a delegate is set, this falls back to the Session built at construction.
     */
    override fun config(): Session = delegate.value?.config() ?: own

    fun setDelegate(ad: CachedAd) {
        // The delegate is set before ad.store(this), so any event raised from then on already
        // routes to it.
        delegate.value = ad
        ad.store(this)
    }

    fun onResult(data: Any?) {
        if (data != null) store(data)
    }

    fun reportError(error: Throwable, count: Int, title: String) {
        AppLog.instance.reportError(LogEntry(tag, "$label $title $count", error), false)
    }

    override fun dispatch(type: AdEventType, o: Any?) {
        val target = delegate.value
        when {
            // Without a delegate, each event is published on the pool's bus id as (type, this ad,
            // data).
            target == null -> Responder.dispatch(serial, Triple(type, this, o), true)
            type == AdEventType.DISMISSED -> Responder.dispatch(serial, Triple(AdEventType.FINISHED, this, o), true)
            else -> target.dispatch(type, o)
        }
    }
}
