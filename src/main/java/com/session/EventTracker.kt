/*
 * Builds JSON event bodies from caller parameters plus values read from Diagnostics and hands them
 * to one of two CachedTokenProvider instances, with the work run on the Scheduler taken at
 * construction. sendAsync keeps caller values as they are and posts to the primary provider. send
 * turns values into strings, nests them, and posts to the secondary provider and to
 * PayloadObserver. buildPayload picks which part of Diagnostics.store goes into a body by payload
 * type, while reportCrash skips the scheduler and sends its body as part of a URL through
 * ApiClient.
 */
package com.session

import kotlinx.atomicfu.atomic
import kotlinx.serialization.json.JsonObject

class EventTracker {

    /**
     * The counter is atomic because send bodies run on the scheduler; getAndIncrement hands out 0,
     * 1, 2 and so on, each value once per tracker.
     */
    private val sequence = atomic(0)
    private val scope: Scheduler = Dispatcher.getScheduler()
    private val primaryQueue = CachedTokenProvider(Decoders.decode(byteArrayOf(), byteArrayOf()), scope)
    private val secondaryQueue = CachedTokenProvider(Decoders.decode(byteArrayOf(), byteArrayOf()), scope)

    /**
     * Each tracker owns its own pair of providers and refreshes both here, before any of its
     * methods can be called.
     */
    init {
        primaryQueue.refresh()
        secondaryQueue.refresh()
    }

    @JvmOverloads
    fun sendAsync(
        eventName: String,
        params: Map<String, Any?>,
        populateUserIds: Boolean = true,
        payloadType: Int = TYPE_BASIC
    ) {
        scope.post {
            // The copy leaves the caller's map unchanged, and values keep their original types
            // here, unlike in send.
            val payload = params.toMutableMap()
            payload[Decoders.decode(byteArrayOf(109, 114), byteArrayOf(9))] = buildPayload(payloadType)
            payload[Decoders.decode(byteArrayOf(), byteArrayOf(9))] = Diagnostics.settings.host

            // The token is added only when populateUserIds is true and the bus reports a session,
            // and a null token is still stored under its key.
            if (populateUserIds && Diagnostics.bus.hasSession()) {
                payload[Decoders.decode(byteArrayOf(), byteArrayOf())] = Diagnostics.bus.getToken()
            }

            val body = payload.toJsonElement().toString()
            primaryQueue.postValue(eventName, body)
        }
    }

    fun send(
        eventName: String,
        params: Map<String, Any?>,
        attachStats: Boolean = false,
        payloadType: Int = TYPE_BASIC
    ) {
        scope.post {
            val eventPayload = LinkedHashMap<String, String?>()

            // Null values are dropped rather than written, and every other value becomes its
            // toString, so the number 5 arrives as the string "5".
            for ((key, value) in params) {
                if (value != null) {
                    eventPayload[key] = value.toString()
                }
            }

            // Unique event id: process start time plus a running counter
            eventPayload[Decoders.decode(byteArrayOf(), byteArrayOf(9))] =
                "${Diagnostics.startTimeMillis}_${sequence.getAndIncrement()}"

            // With attachStats, the open and save counts from SessionCounters are added as
            // strings.
            if (attachStats) {
                eventPayload[Decoders.decode(byteArrayOf(), byteArrayOf(9))] =
                    SessionCounters.instance.openCount.toString()
                eventPayload[Decoders.decode(byteArrayOf(), byteArrayOf())] =
                    SessionCounters.instance.saveCount.toString()
            }

            val payload = mutableMapOf<String, Any?>(
                Decoders.decode(byteArrayOf(109, 114), byteArrayOf(9)) to buildPayload(payloadType),
                Decoders.decode(byteArrayOf(), byteArrayOf()) to Diagnostics.settings.host,
                Decoders.decode(byteArrayOf(), byteArrayOf()) to eventName,
                Decoders.decode(byteArrayOf(), byteArrayOf()) to eventPayload
            )

            // Unlike in sendAsync, a null token becomes an empty string here, so the key is
            // present whenever a session exists.
            if (Diagnostics.bus.hasSession()) {
                payload[Decoders.decode(byteArrayOf(), byteArrayOf())] = Diagnostics.bus.getToken() ?: ""
            }

            val body = payload.toJsonElement().toString()
            secondaryQueue.postValue(Decoders.decode(byteArrayOf(), byteArrayOf()), body)
            // PayloadObserver receives the same JSON string that was handed to the secondary
            // provider.
            PayloadObserver.onPayload(body)
        }
    }

    /**
     * Returns a JsonObject for TYPE_DETAILED and for every other type except TYPE_SUMMARY, which
     * returns the Diagnostics.store object itself, so the result is typed Any and passed to
     * toJsonElement by the callers. For example, type 7 falls into the else branch and yields the
     * two-field object.
     */
    private fun buildPayload(type: Int): Any {
        return when (type) {
            // Seven store fields, each passed through toJsonElement, make up the detailed object.
            TYPE_DETAILED -> {
                val s = Diagnostics.store
                JsonObject(
                    mapOf(
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.trackingId.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf(9)) to s.sessionId.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.deviceId.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.installTime.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.campaign.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.adGroup.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.referrer.toJsonElement()
                    )
                )
            }
            TYPE_SUMMARY -> Diagnostics.store
            else -> {
                val s = Diagnostics.store
                JsonObject(
                    mapOf(
                        Decoders.decode(byteArrayOf(), byteArrayOf()) to s.trackingId.toJsonElement(),
                        Decoders.decode(byteArrayOf(), byteArrayOf(9)) to Diagnostics.store.sessionId.toJsonElement()
                    )
                )
            }
        }
    }

    /**
     * Runs on the calling thread, not the scheduler, and builds its body from the whole store, the
     * host, the token or an empty string, and err nested in a one-entry map.
     */
    fun reportCrash(err: String) {
        val reqParams = mutableMapOf<String, Any?>(
            Decoders.decode(byteArrayOf(109, 114), byteArrayOf(9)) to Diagnostics.store,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to Diagnostics.settings.host,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to (Diagnostics.bus.getToken() ?: ""),
            Decoders.decode(byteArrayOf(), byteArrayOf()) to Decoders.decode(byteArrayOf(), byteArrayOf()),
            Decoders.decode(byteArrayOf(), byteArrayOf()) to mapOf(Decoders.decode(byteArrayOf(), byteArrayOf()) to err)
        )

        val body = reqParams.toJsonElement().toString()
        // The JSON is encoded by UriCodec and appended straight after the decoded base URL, and
        // the result goes through Diagnostics.prefixMessage before ApiClient sends it.
        val encoded = UriCodec.encode(body)
        val url = Decoders.decode(byteArrayOf(), byteArrayOf())

        ApiClient.sendAndForget(Diagnostics.prefixMessage(url + encoded))
    }

    companion object {
        private val TAG = Decoders.decode(byteArrayOf(), byteArrayOf())
        private val EVENT_NAME = Decoders.decode(byteArrayOf(), byteArrayOf(9))
        private val EVENT_VERSION = Decoders.decode(byteArrayOf(), byteArrayOf())
        /**
         * These are the payload types read by buildPayload, and any other value is handled the
         * same as TYPE_BASIC.
         */
        const val TYPE_BASIC = 0
        const val TYPE_DETAILED = 1
        const val TYPE_SUMMARY = 2
    }
}
