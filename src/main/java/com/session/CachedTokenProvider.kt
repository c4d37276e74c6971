package com.session

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the events posted to it to the endpoint [name], one at a time on [scheduler].
 * An event whose send fails stays queued and goes again on the next post or refresh.
 */
class CachedTokenProvider(private val name: String, private val scheduler: Scheduler) {
    private val pending = ArrayDeque<Pair<String, String>>()
    private var sending = false

    fun refresh() = scheduler.post2 { sendNext() }

    fun postValue(event: String, body: String) = scheduler.post2 {
        pending.addLast(event to body)
        sendNext()
    }

    private fun sendNext() {
        if (sending) return
        val next = pending.firstOrNull() ?: return
        sending = true
        try {
            val params = RequestParams("POST", Diagnostics.prefixMessage(name + UriCodec.encode(next.first)))
                .withBody(next.second.toRequestBody("application/json".toMediaType()))
            ApiClient.execute(params, { error, _ ->
                scheduler.post2 {
                    sending = false
                    if (error == null) {
                        pending.remove(next)
                        sendNext()
                    } else ResultHandler(error, null)
                }
            }, ::validateResponse)
        } catch (e: Throwable) {
            // A request that cannot be built never will be: drop it.
            sending = false
            pending.remove(next)
            AppLog.instance.reportError(e, false)
        }
    }
}
