/*
 * Requests a record through EventReporter and gives the caller either a FetchResult or null
 * through a TaskDispatch subscription keyed by requestCode. fetch subscribes the callback first
 * and then sends the request with a timeout of 7, and every outcome path ends in one
 * TaskDispatch.dispatch on the same handle.
 */
package com.session

internal class FetchClient {

    fun fetch(paramsSource: String, requestCode: Int, onComplete: (FetchResult?) -> Unit) {
        // Register the caller's callback; the returned handle is completed once the response is parsed
        val tRef = TaskDispatch.getQueue().subscribeWithId<FetchResult?>(requestCode) { _, result, _ ->
            onComplete(result)
        }

        val reqParams = RequestBuilder(
            Decoders.decode(byteArrayOf(), byteArrayOf()),
            Diagnostics.tagWithSession(Decoders.decode(byteArrayOf(), byteArrayOf())),
            requestCode
        )
        val respTimeout = 7

        // An error, a missing response object or a missing token each dispatch null, and the last
        // two also log an AuthException.
        EventReporter.reportSession(reqParams, emptyMap(), respTimeout) { throwable, data2, _ ->
            if (throwable != null) {
                TaskDispatch.dispatch(tRef, null)
                return@reportSession
            }

            // data2 must be non-null whenever throwable is null, because it is dereferenced with
            // !!.
            val readObj = JsonHelper.getObject(data2!!.json, Decoders.decode(byteArrayOf(), byteArrayOf(9)))

            if (readObj == null) {
                val ex = AuthException(Decoders.decode(byteArrayOf(), byteArrayOf()), Decoders.decode(byteArrayOf(), byteArrayOf()))
                AppLog.instance.reportError(ex)
                TaskDispatch.dispatch(tRef, null)
                return@reportSession
            }

            // Only the token is required: a missing name or url becomes an empty string, and a
            // missing timestamp becomes 0.
            val name = JsonHelper.getStringOrNull(readObj, Decoders.decode(byteArrayOf(), byteArrayOf())) ?: ""
            val url = JsonHelper.getStringOrNull(readObj, Decoders.decode(byteArrayOf(), byteArrayOf())) ?: ""
            val token = JsonHelper.getStringOrNull(readObj, Decoders.decode(byteArrayOf(), byteArrayOf()))
            val timestamp = JsonHelper.getLongOrNull(readObj, Decoders.decode(byteArrayOf(), byteArrayOf())) ?: 0L

            if (token == null) {
                val ex = AuthException(Decoders.decode(byteArrayOf(), byteArrayOf()), Decoders.decode(byteArrayOf(), byteArrayOf()) + readObj)
                AppLog.instance.reportError(ex)
                TaskDispatch.dispatch(tRef, null)
                return@reportSession
            }

            TaskDispatch.dispatch(tRef, FetchResult(name, url, token, timestamp))
        }
    }

    data class FetchResult(
        val name: String,
        val url: String,
        val token: String,
        val timestamp: Long
    )
}
