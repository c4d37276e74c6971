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
        val savedSessionId = Diagnostics.bus.getSessionId()
        val callbackId = TaskDispatch.queue.enqueue { what: Int, body: List<String>?, arg2: StateWrapper ->
            // Results only apply while the session they were requested for is still the current one
            val sessionId = Diagnostics.bus.getSessionId()
            if (sessionId.isNullOrEmpty() || sessionId != savedSessionId) {
                AppLog.instance.reportError(AppException(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))))
                TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, what = 0, callback = ErrorCode.FAILURE.ordinal)
                return@enqueue
            }
            if (body == null) {
                TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, what = 0, callback = ErrorCode.FAILURE.ordinal)
                return@enqueue
            }
            if (body.size > 1) {
                for (index in 1 until body.size step 2) {
                    val key = body[index]
                    val value = body[index + 1]
                    Napier.d { StringCodec.decode(byteArrayOf(), byteArrayOf()) + key + StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9)) + value }
                    val request: BaseWorker = SessionRequest(key, value)
                    request.configure(sessionId, 1, false, "")
                    val result = RequestDispatcher.SyncResult(sessionId, false, 2, null, key, 1, null, false, "")
                    pageFetcher.enqueueNow(request, result)
                }
            }
            TaskDispatch.enqueueEvent(EventType.SESSION.ordinal, what = 1, callback = ErrorCode.SUCCESS.ordinal)
        }
        val H = HeaderEntry(Diagnostics.sessionId, Diagnostics.settings.mode)
        EventReporter.report(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9)), H, RequestBuilder(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()), ""), emptyMap(), 6) { error: Message?, json: ResultBase, meta: Map<String, Any?> ->
            if (error != null) {
                TaskDispatch.dispatch(callbackId = callbackId, tag = null)
                return@report
            }
            try {
                val data: JsonObject = json.json.getObject(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))) ?: throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                val info: String = data.getStringOrNull(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf())) ?: throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                val pairs = EventReporter.parseParts(info)
                Napier.d { StringCodec.decode(byteArrayOf(), byteArrayOf()) + pairs.toString() }
                if (pairs.size % 2 != 1) throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                if (pairs[0] != meta[StringCodec.decoder.decode(byteArrayOf(), byteArrayOf())]) throw Exception(StringCodec.decoder.decode(byteArrayOf(), byteArrayOf()))
                TaskDispatch.dispatch(callbackId = callbackId, tag = pairs)
            } catch (error: Throwable) {
                AppLog.instance.reportError(toApiException(error, StringCodec.decoder.decode(byteArrayOf(), byteArrayOf(9))))
                TaskDispatch.dispatch(callbackId = callbackId, tag = null)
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
