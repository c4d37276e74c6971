/*
 * Loads ads through a set of handler bindings and hands the loaded results to numbered requests
 * answered through Responder. Building it registers it with Responder's queue and EventScheduler,
 * and scheduleStartup then starts the first loads. Load results come back through the EventQueue
 * from getStages into handleEvent. There a failure reloads after five seconds, a success answers
 * the oldest delayed request or is parked in waitingRequests, and FINISHED goes to the ad's
 * delegate and reloads. waitForSlot either takes a parked result at once or holds the request id
 * in delayedIds until a later load or its timeout answers it.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AdConfig(private val label: String, providers: List<Binding>) : SinkProvider, Retryable {

    /**
     * Pairs a handler with the ttl given to every PooledAd it loads.
     */
    data class Binding(val handler: Component, val ttlMillis: Int) {
        override fun toString(): String =
            Keys.decode(byteArrayOf(), byteArrayOf()) + handler + Keys.decode(byteArrayOf(), byteArrayOf(9)) + ttlMillis + ")"
    }

    private val serial: Int = EventScheduler.nextId()
    /**
     * Keyed by each handler's summary, so a later binding with the same summary replaces the
     * earlier one but keeps the earlier position in iteration order.
     */
    private val entriesByKey: LinkedHashMap<String, Binding> = LinkedHashMap(providers.size)

    init {
        Responder.getQueue().registerModule(this)
        EventScheduler.configs().add(this)
        for (binding in providers) {
            entriesByKey[binding.handler.summary] = binding
        }
    }

    /**
     * Taken from the first provider in the list, and waitForSlot tries this entry before any
     * other.
     */
    private val primaryKey: String? = providers.getOrNull(0)?.handler?.summary
    private val waitingRequests: LinkedHashMap<String, PooledAd> = LinkedHashMap()
    private val failureCounts: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Request ids waiting for a load, answered oldest first because the set keeps insertion order.
     */
    private val delayedIds: LinkedHashSet<Int> = LinkedHashSet()

    /** False while debug mode is on; otherwise true if any handler is ready. */
    fun hasPendingRetry(): Boolean {
        if (Diagnostics.debugEnabled.value) return false
        return entriesByKey.any { it.value.handler.isReady }
    }

    /** Reloads every waiting request that is no longer fresh. */
    override fun retryWaiting() {
        for ((key, h) in waitingRequests) if (h.isFresh(true).not()) retryEntry(key)
    }

    /** Loads the first entry at once and the others staggered in steps of three seconds. */
    fun scheduleStartup() {
        var index = 0
        for ((key, binding) in entriesByKey) {
            // The delay is computed before index is incremented, so the first entry loads at once,
            // the second after 6 s and the third after 9 s.
            val delaySeconds = (index + 1) * 3
            if (index++ == 0) { Napier.d(tag = AdConfig::class.simpleName) { Keys.decode(byteArrayOf(), byteArrayOf()) + key }; enqueue(key, binding) }
            else TaskRunner.postDelayed(delaySeconds.toDuration(DurationUnit.SECONDS)) { Napier.d(tag = AdConfig::class.simpleName) { Keys.decode(byteArrayOf(), byteArrayOf()) + key }; enqueue(key, binding) }
        }
        EventScheduler.flushIfNeeded()
    }

    /**
     * Shows through the binding whose key matches the handle's tag, and an unknown tag makes the
     * ad receive SHOW_FAILED.
     */
    fun attach(ad: CachedAd, handle: PooledAd) {
        val binding = entriesByKey[handle.tag]
        if (binding == null) {
            ad.dispatch(AdEventType.SHOW_FAILED, Exception(Keys.decode(byteArrayOf(), byteArrayOf()) + handle.tag))
            return
        }
        binding.handler.show(handle)
    }

    /**
     * Each load gets a new PooledAd carrying the same serial that getStages passes to the
     * EventQueue.
     */
    private fun enqueue(key: String, binding: Binding) = binding.handler.load(PooledAd(serial, binding.ttlMillis, key, label))

    private fun retryEntry(key: String) { entriesByKey[key]?.let { enqueue(key, it) } }

    override fun getStages(): List<PipelineStage<*, *>> = listOf(EventQueue(serial, ::handleEvent))

    fun submit(handle: PooledAd, ad: CachedAd) {
        // Setting the delegate lets FINISHED events reach this ad in handleEvent.
        handle.setDelegate(ad)
        EventReporter2.instance.sendEvent(Keys.decode(byteArrayOf(), byteArrayOf()), ad.config(), mutableMapOf(Keys.decode(byteArrayOf(), byteArrayOf()) to handle.tag))
        Napier.i(tag = AdConfig::class.simpleName) { Keys.decode(byteArrayOf(), byteArrayOf()) + handle.tag + Keys.decode(byteArrayOf(), byteArrayOf(9)) + handle.label }
    }

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    private fun handleEvent(
        index: Int,
        triple: Triple<AdEventType, PooledAd, Any?>,
        p: Completion
    ) {
        val (event, handle, data) = triple
        val tag = handle.tag
        when (event) {
            AdEventType.LOAD_FAILED -> {
                val binding = entriesByKey[tag]
                val count = (failureCounts[tag] ?: 0) + 1
                failureCounts[tag] = count
                // Logs and reports only on the 1st, 51st, 101st and later such failures, while the
                // five-second reload below runs after every failure.
                if (count % 50 == 1) {
                    val error = data as Throwable
                    Napier.e(error, tag = Keys.decode(byteArrayOf(), byteArrayOf(9))) { Keys.decode(byteArrayOf(), byteArrayOf()) + tag + Keys.decode(byteArrayOf(), byteArrayOf(9)) + handle.label }
                    handle.reportError(error, count, binding!!.handler.title)
                }
                TaskRunner.postDelayed(5.0.toDuration(DurationUnit.SECONDS)) { enqueue(tag, binding!!) }
            }
            AdEventType.LOADED -> {
                // A success resets the failure count, so the next failure is logged again.
                failureCounts.remove(tag)
                handle.onResult(data)
                val pendingTimerId = delayedIds.firstOrNull()
                Napier.i(tag = AdConfig::class.simpleName) { Keys.decode(byteArrayOf(), byteArrayOf()) + tag + Keys.decode(byteArrayOf(), byteArrayOf(9)) + handle.label + Keys.decode(byteArrayOf(), byteArrayOf()) + pendingTimerId.toString() }
                // With no request waiting, the handle is parked under its tag and replaces any
                // older handle there.
                if (pendingTimerId == null) waitingRequests[tag] = handle
                else { delayedIds.remove(pendingTimerId); Responder.dispatch(pendingTimerId, handle, true) }
            }
            AdEventType.FINISHED -> { handle.delegate.value?.dispatch(event, data); TaskRunner.postToMain { retryEntry(tag) } }
            else -> {}
        }
    }

    /** Answers [requestId] with a waiting request, or after up to [delayMs] ms with none. */
    fun waitForSlot(delayMs: Long, requestId: Int) {
        // When debug mode is on or no handler is ready, the request is answered with null at once.
        if (!hasPendingRetry()) {
            Responder.dispatch(requestId, null, true)
            return
        }
        val ready = primaryKey?.let { waitingRequests[it] }?.takeIf { it.isFresh() }
            ?: waitingRequests.entries.firstOrNull { it.value.isFresh() }?.value
        if (ready != null) {
            // Removed so that the same handle is never handed to two requests.
            waitingRequests.remove(ready.tag)
            Responder.dispatch(requestId, ready, true)
        } else if (delayMs <= 0) {
            Responder.dispatch(requestId, null, true)
        } else {
            delayedIds.add(requestId)
            TaskRunner.postDelayed(delayMs.toDuration(DurationUnit.MILLISECONDS)) {
                // remove returns false if a LOADED event already answered this id, so each request
                // is answered only once.
                if (delayedIds.remove(requestId)) Responder.dispatch(requestId, null, true)
            }
        }
    }
}
