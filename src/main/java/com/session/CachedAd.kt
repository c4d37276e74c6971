/*
 * Keeps one ad object and the time it was stored in an atomic reference, so that listener threads
 * can read or replace it. The subclass supplies the Session that labels, reports and descriptions
 * read from. Events go to Responder.
 */
package com.session

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

abstract class CachedAd(val slot: Int, private val ttlMillis: Int = 1200000) {
    abstract fun config(): Session
    /**
     * Stays null until the first store call, so until then payload is null and isFresh returns
     * false.
     */
    private val entryRef = atomic<Pair<Long, Any?>?>(null)

    open val label: String get() = config().secondaryName

    fun describe(): String = arrayListOf(
        SessionConfig.store.trackingId,
        SessionConfig.store.adGroup ?: "",
        SessionConfig.store.installTime ?: "",
        SessionConfig.bus.getUserId() ?: "",
        config().uniqueId,
    ).joinToString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    fun getTitle() : String = config().uniqueId
    open fun getIdentifier() : String = config().primaryName
    val displayTitle: String get() = config().getStatus()

    val payload: Any? get() = entryRef.value?.second

    fun getEntryRef() : AtomicRef<Pair<Long, Any?>?> = entryRef

    fun store(o : Any) {
        entryRef.value = Pair(System.currentTimeMillis(), o)
    }

    // Fresh for ttlMillis after storing, plus a five-minute grace period unless strict.
    fun isFresh(strict: Boolean = false): Boolean {
        if (ttlMillis == Int.MAX_VALUE) return true
        val entry = entryRef.value ?: return false
        // With the default ttl, an entry stored at time T stays fresh until T+1,200,000 ms when
        // strict is true, or until T+1,500,000 ms otherwise.
        return (entry.first + ttlMillis + if (strict) 0 else 300000) > System.currentTimeMillis()
    }

    // Event ids are offset by this ad's slot.
    open fun dispatch(type: AdEventType, o : Any?) {
        // With slot 100 and an event ordinal of 2, the id is 102. A non-null argument goes out
        // paired with this ad, otherwise the ad goes out alone.
        Responder.dispatch(slot + type.ordinal, if (o != null) Pair(this, o) else this, true)
    }

    open fun reportRevenue(m : AdImpression) {
        EventReporter2.instance.reportRevenue(config(), m)
    }

    open fun reportEvent(m : AdImpression) {
        EventReporter2.instance.reportImpression(config(), m)
    }
}
