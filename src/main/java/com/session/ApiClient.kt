package com.session

import io.github.aakira.napier.Napier
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.toJavaDuration
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The HTTP client; as a bus module it answers CREDENTIAL (SdkFacade.sendRequest) by sharing the link through PickerHelper: 1 or 0. */
class ApiClient : SinkProvider {
    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        RequestQueue<Credential>(EventType.CREDENTIAL.ordinal) { id, link, state ->
            PickerHelper(this).sendRequest("", link.username, state.bus.subscribe<Int> { _, shared, _ ->
                Responder.enqueueEvent(id, shared, if (shared == 1) ErrorCode.SUCCESS.ordinal else ErrorCode.FAILED.ordinal)
            })
        })
    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    companion object {

    private val timeout: Duration = CacheConfig.getTimeout().milliseconds

    private val clientLazy = lazy {
        val timeoutJava = timeout.toJavaDuration()

        OkHttpClient.Builder()
            .apply { installTrustManager(this) }
            .connectTimeout(timeoutJava)
            .readTimeout(timeoutJava)
            .writeTimeout(timeoutJava)
            .callTimeout(timeoutJava)
            .dns(CachedDns())
            .build()
    }

    fun execute(
        requestParams: RequestParams,
        callback: (error: ApiError?, response: ApiResponse?) -> Unit,
        errorCheck: ((ApiError?, ApiResponse?) -> ApiError?)? = null
    ) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())

        var mapper: (okhttp3.Response) -> ApiResponse = {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            it.toErrorResult()
        }

        val reqBody: RequestBody? = when (val prepared = requestParams.body.value) {
            is FormRequestBuilder -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
                prepared.builder.build()
            }
            is RequestBody -> prepared
            is ByteArray -> prepared.toRequestBody()
            is ByteBuffer -> prepared.bytes.toRequestBody(byteCount = prepared.length)
            EmptyBody -> {
                mapper = {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    it.toSuccessResult()
                }
                null
            }
            else -> null
        }

        // A request that cannot be built (bad address or header) ends on the callback's error path.
        val request = try {
            val builder = Request.Builder()
                .url(requestParams.buildUrl())
                .method(requestParams.name, reqBody)

            for ((key, value) in requestParams.headers) {
                builder.header(key, value)
            }

            builder.build()
        } catch (e: IllegalArgumentException) {
            callback(ApiError(-1, e.message ?: "", ErrorType.ANNOTATION_ERROR), null)
            return
        }

        // A request with its own timeout gets a derived client with those timeouts.
        val client = if (requestParams.timeoutMillis != timeout.inWholeMilliseconds) {
            val timeoutJavaEx = requestParams.timeoutMillis.milliseconds.toJavaDuration()
            getClient().newBuilder()
                .apply { installTrustManager(this) }
                .connectTimeout(timeoutJavaEx)
                .readTimeout(timeoutJavaEx)
                .writeTimeout(timeoutJavaEx)
                .callTimeout(timeoutJavaEx)
                .build()
        } else {
            getClient()
        }

        enqueueCall(
            client = client,
            request = request,
            timeoutMillis = requestParams.timeoutMillis,
            retries = requestParams.retries,
            callback = callback,
            errorCheck = errorCheck,
            mapper = mapper
        )
    }

    fun getClient(): OkHttpClient {
        return clientLazy.value
    }

    /**
     * Fire-and-forget request. The response is ignored.
     */
    fun sendAndForget(url: String) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf()).forEach { }
        val request = Request.Builder()
            .url(url)
            .method(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)), null)
            .build()

        getClient().newCall(request).enqueue(NoOpCallback())
    }

    /**
     * Enqueues the request on the given client; retries are driven by [RetryingCallback]
     * and reuse the same client instance.
     */
    internal fun enqueueCall(
        client: OkHttpClient,
        request: Request,
        timeoutMillis: Long,
        retries: Int,
        callback: (ApiError?, ApiResponse?) -> Unit,
        errorCheck: ((ApiError?, ApiResponse?) -> ApiError?)?,
        mapper: (okhttp3.Response) -> ApiResponse
    ) {
        val startTime = System.currentTimeMillis()
        client.newCall(request).enqueue(
            RetryingCallback(
                errorCheck = errorCheck,
                retries = retries,
                timeoutMillis = timeoutMillis,
                startTime = startTime,
                client = client,
                request = request,
                callback = callback,
                mapper = mapper
            )
        )
    }

    private fun okhttp3.Response.toSuccessResult() = CachedResponse(this)

    private fun okhttp3.Response.toErrorResult() = ResponseWrapper(this)

    private fun installTrustManager(builder: OkHttpClient.Builder) {
        if (CodecUtils.isDebuggable.not()) {
            Napier.i { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            return
        }

        val trustManager = TrustAllManager()
        val trustAllCerts: Array<TrustManager> = arrayOf(trustManager)
        val sslContext = SSLContext.getInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        sslContext.init(null, trustAllCerts, SecureRandom())

        val sslSocketFactory = sslContext.socketFactory

        builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)
    }
}
}
