/*
 * Sends event and session reports to a server. Each call copies the caller's payload, adds shared
 * fields and a digest, attaches the result as a form body, and sends it either on the calling
 * thread or through DebugFlags.executeInBackground. The caller's callback receives the error, the
 * response and the final map that was sent. Error results from resolveResult are counted per
 * channel, and only a sample of them is passed to ErrorLogger. report and reportSession both pass
 * skipThrottle as false.
 */
package com.session

import kotlinx.atomicfu.atomic

object EventReporter {

    /**
     * Bit flags combined with "or" into the flags argument, and each set bit adds one optional
     * field in addCommonParams; for example, FLAG_USER or FLAG_NETWORK gives 5, which adds the
     * store JSON and the bus token.
     */
    const val FLAG_USER = 1
    const val FLAG_DEVICE = 2
    const val FLAG_NETWORK = 4

    // Server errors counted across requests, so that only some of them are reported
    private val serverErrorCounter = atomic(0)
    /**
     * Separate count for reportSession errors, sampled at a different rate from the event count.
     */
    private val sessionErrorCounter = atomic(0)

    fun report(
        type: String,
        idProvider: IdProvider,
        params: RequestParams,
        payload: Map<String, Any?>,
        flags: Int,
        callback: (ApiError?, ResultBase?, Map<String, Any?>) -> Unit
    ) {
        // Passing false means the send is queued on the background runner, not run on the calling
        // thread.
        reportImmediate(type, idProvider, params, payload, flags, false, callback)
    }

    fun reportImmediate(
        type: String,
        idProvider: IdProvider,
        params: RequestParams,
        payload: Map<String, Any?>,
        flags: Int,
        skipThrottle: Boolean,
        callback: (ApiError?, ResultBase?, Map<String, Any?>) -> Unit
    ) {
        // The steps are wrapped in a lambda so they can run inline or be queued. The payload is
        // copied so the caller's map stays unchanged and the callback gets exactly the fields that
        // were sent.
        val sendTask: () -> Unit = {
            val mutable = payload.toMutableMap()
            addCommonParams(mutable, flags)
            params.withBody(FormRequestBuilder(mutable))
            execute(type, idProvider, params, { err, resp ->
                callback(err, resp, mutable)
            }, { code, body ->
                val result = resolveResult(code, body)
                // Only a non-null result from resolveResult counts as a server error.
                if (result != null) {
                    // incrementAndGet gives each error its own count even across threads; counts
                    // 1, 6 and 11 are reported, while 2 to 5 are not.
                    serverErrorCounter.incrementAndGet().let { count ->
                        // Reports the first error and every fifth one after it.
                        if (count % 5 == 1) {
                            // Logging is queued so the response handler does not wait for it.
                            DebugFlags.executeInBackground {
                                ErrorLogger.instance.reportError(
                                    result.buildRecord(
                                        type + StringCodec.decode(byteArrayOf(), byteArrayOf()),
                                        StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + count
                                    ), true
                                )
                            }
                        }
                    }
                }
                // The resolved result, null or not, is handed back to execute as the outcome of
                // this response.
                result
            })
        }

        // With skipThrottle true the send runs on the current thread; otherwise it is queued.
        if (skipThrottle) sendTask() else DebugFlags.executeInBackground(sendTask)
    }

    fun reportSession(
        params: RequestParams,
        payload: Map<String, Any?>,
        flags: Int,
        callback: (ApiError?, ResultBase?, Map<String, Any?>) -> Unit
    ) {
        reportSessionImmediate(params, payload, flags, false, callback)
    }

    fun reportSessionImmediate(
        params: RequestParams,
        payload: Map<String, Any?>,
        flags: Int,
        skipThrottle: Boolean,
        callback: (ApiError?, ResultBase?, Map<String, Any?>) -> Unit
    ) {
        // Same steps as reportImmediate, but sent through ApiClient.execute without a type or id
        // provider, and the base URL names the error record.
        val sendTask: () -> Unit = {
            val path = params.baseUrl
            val mutable = payload.toMutableMap()
            addCommonParams(mutable, flags)
            params.withBody(FormRequestBuilder(mutable))
            ApiClient.execute(params, { err, resp ->
                callback(err, resp, mutable)
            }, { code, body ->
                val result = resolveResult(code, body)
                if (result != null) {
                    // With the modulo-50 check, counts 1, 51 and 101 are reported.
                    sessionErrorCounter.incrementAndGet().let { count ->
                        // Reports the first error and every fiftieth one after it.
                        if (count % 50 == 1) {
                            DebugFlags.executeInBackground {
                                ErrorLogger.instance.reportError(
                                    result.buildRecord(
                                        path.toString() + StringCodec.decode(byteArrayOf(), byteArrayOf()),
                                        StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + count
                                    ), true
                                )
                            }
                        }
                    }
                }
                result
            })
        }

        // With skipThrottle true the send runs on the current thread; otherwise it is queued.
        if (skipThrottle) sendTask() else DebugFlags.executeInBackground(sendTask)
    }

    // Digest over the sorted non-null parameters followed by the settings value.
    fun buildQuery(params: Map<String, Any?>): String {
        val sb = StringBuilder()
        // Sorting the keys makes the digest independent of the map's iteration order.
        for (key in params.keys.sorted()) {
            val v = params[key]
            // A null value drops both its key and its value from the digest input.
            if (v != null) {
                // Pairs are joined with no separator, so {b=2, a=1} gives "a=1b=2".
                sb.append(key).append('=').append(v.toString())
            }
        }
        return CodecUtils.digestString(sb.toString() + AppConfig.settings.databaseName)
    }

    // Skips the two-character prefix, decodes the rest and returns the comma-separated second part.
    fun extractValues(s: String): List<String> {
        // A string of two characters or fewer has nothing after the prefix.
        if (s.length <= 2) {
            return emptyList()
        }
        // If decoding fails, the result is an empty list.
        val decoded = CodecUtils.decode(s.substring(2)) ?: return emptyList()
        val parts = decoded.split(StringCodec.decode(byteArrayOf(), byteArrayOf()))
        // At least two parts are required, and only the second is used; for example, a second part
        // "x,y" gives [x, y].
        if (parts.size < 2) {
            return emptyList()
        }
        return parts[1].split(',')
    }

    /**
     * Rewrites the copied map in place. It unwraps NormalizedText values, adds the host, a
     * timestamp, store fields and the fields enabled by flags, and then adds the digest.
     */
    private fun addCommonParams(params: MutableMap<String, Any?>, flags: Int) {
        // The keys are collected first so the map is not changed while it is being filtered.
        val names = params.filterValues { it is NormalizedText }.keys
        for (name in names) {
            params[name] = (params[name] as NormalizedText).normalized
        }
        params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = AppConfig.settings.host
        // Whole seconds since the epoch; for example, 12345 ms becomes "12".
        params[StringCodec.decode(byteArrayOf(), byteArrayOf(9))] = (System.currentTimeMillis() / 1000).toString()
        if (flags and FLAG_USER != 0) {
            params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = AppConfig.store.toJson().toString()
        }
        params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = AppConfig.store.trackingId
        params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = AppConfig.store.getMediaSource()
        if (flags and FLAG_DEVICE != 0) {
            // Encrypts the tracking id with a leading comma.
            params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = CodecUtils.encrypt("," + AppConfig.store.trackingId)
        }
        if (flags and FLAG_NETWORK != 0) {
            params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = AppConfig.bus.getToken()
        }
        // The digest is built last, over every field set before it, so fields added after this
        // line would not be covered.
        params[StringCodec.decode(byteArrayOf(), byteArrayOf())] = buildQuery(params)
    }
}
