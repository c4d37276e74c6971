/*
 * Queues events and POSTs each one to name plus the encoded event, with only one request in flight
 * at a time. All queue and flag work runs in posts to scheduler, and each answer posts back there
 * to clear the flag and send the next event.
 */
package com.session

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends the events posted to it to the endpoint [name], one at a time on [scheduler]; a failed send is logged. */
class CachedTokenProvider(private val name: String, private val scheduler: Scheduler) {
    private val pending = ArrayDeque<Pair<String, String>>()
    private var sending = false

    fun refresh() = scheduler.post { sendNext() }

    fun postValue(event: String, body: String) = scheduler.post {
        pending.addLast(event to body)
        sendNext()
    }

    private fun sendNext() {
        // While a request is in flight, new events only join the queue; for example, two quick
        // posts send the second event after the first one's answer arrives.
        if (sending) return
        val next = pending.removeFirstOrNull() ?: return
        sending = true
        try {
            val params = RequestParams("POST", Diagnostics.prefixMessage(name + UriCodec.encode(next.first)))
                .withBody(next.second.toRequestBody("application/json".toMediaType()))
            ApiClient.execute(params, { error, result ->
                scheduler.post {
                    sending = false
                    ResultHandler(error, result)
                    sendNext()
                }
            }, ::validateResponse)
        } catch (e: Throwable) {
            // The event has already been taken from the queue, so a send that throws here is
            // reported and not attempted again.
            sending = false
            AppLog.instance.reportError(e, false)
        }
    }
}
