package com.session

import io.github.aakira.napier.Napier
import kotlinx.serialization.json.JsonObject

internal class SessionFetcher {

    fun execute() {
        Dispatcher.postToMain {
            TaskDispatch.enqueueCallback(EventType.SESSION.ordinal) { what: Int, arg1: String, arg2: Any? ->
                Napier.i { StringCodec.decode(byteArrayOf(), byteArrayOf()) + what }
            }
        }
    }

    fun fetchSession(pageFetcher: PageFetcher) {
        val savedSessionId = Diagnostics.bus.getToken()
        val callbackId = TaskDispatch.getQueue().subscribe { what: Int, body: List<String>?, arg2: StateWrapper ->
            // Results only apply while the session they were requested for is still the current one
            val sessionId = Diagnostics.bus.getToken()
            if (sessionId.isNullOrEmpty() || sessionId != savedSessionId) {
                AppLog.instance.reportError(AppException(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))))
                TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, 0, ErrorCode.FAILURE.ordinal)
                return@subscribe
            }
            if (body == null) {
                TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, 0, ErrorCode.FAILURE.ordinal)
                return@subscribe
            }
            if (body.size > 1) {
                for (index in 1 until body.size step 2) {
                    val key = body[index]
                    val value = body[index + 1]
                    Napier.d { StringCodec.decode(byteArrayOf(), byteArrayOf()) + key + StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9)) + value }
                    val request: BaseWorker = SessionRequest(key, value)
                    request.configure(sessionId, 1, false, "")
                    val result = RequestDispatcher.SyncResult(sessionId, false, 2, null, key, 1, null, false, "")
                    pageFetcher.enqueue(request, result)
                }
            }
            TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, 1, ErrorCode.SUCCESS.ordinal)
        }
        val H = config
        EventReporter.report(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9)), H, RequestParams(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()), ""), emptyMap(), 6) { error: ApiError?, json: ResultBase?, meta: Map<String, Any?> ->
            if (error != null) {
                TaskDispatch.dispatch(callbackId, null)
                return@report
            }
            try {
                val data: JsonObject = JsonHelper.getObject(json!!.json, StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))) ?: throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                val info: String = JsonHelper.getStringOrNull(data, StringCodec.decoder.decode(byteArrayOf(), byteArrayOf())) ?: throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                val pairs = EventReporter.extractValues(info)
                Napier.d { StringCodec.decode(byteArrayOf(), byteArrayOf()) + pairs.toString() }
                if (pairs.size % 2 != 1) throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                if (pairs[0] != meta[StringCodec.decoder.decode(byteArrayOf(), byteArrayOf())]) throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                TaskDispatch.dispatch(callbackId, pairs)
            } catch (error: Throwable) {
                AppLog.instance.reportError(ErrorFormatter.toApiException(error, StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))), true)
                TaskDispatch.dispatch(callbackId, null)
            }
        }
    }

    internal class SessionRequest(private val key: String, private val value: String) : BaseWorker(false) {

        override fun getEndpoint(): String = Diagnostics.settings.mode

        override fun getLocation(): String? = null

        override fun getName(): String = key

        override fun buildParams(s: RegistryStore): Map<String, Any> {
            return emptyMap()
        }

        override fun getKey(): String = key

        override fun getValue(): String = value

        override fun onStop() {}
    }
}
