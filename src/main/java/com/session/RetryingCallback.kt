package com.session

import java.io.IOException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Enqueued callback that handles retries on error OR errorCheck failure.
 * Since retry is triggered from within this callback,
 * the same request instance is re-enqueued.
 */
internal class RetryingCallback(
    private val errorCheck: ((error: ApiError?, response: ApiResponse?) -> ApiError?)?,
    private val retries: Int,
    private val timeoutMillis: Long,
    private val startTime: Long,
    private val client: OkHttpClient,
    private val request: Request,
    private val callback: (error: ApiError?, response: ApiResponse?) -> Unit,
    private val mapper: (okhttp3.Response) -> ApiResponse
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf()).forEach { }
        val error = ApiError(-1, e.message ?: "", ErrorType.ANNOTATION_ERROR)
        errorCheck?.invoke(error, null)

        if (retries > 1) {
            val elapsed = System.currentTimeMillis() - startTime
            val remaining = timeoutMillis - elapsed
            if (timeoutMillis > 0) {
                Dispatcher.scheduleDelayed(remaining.toDuration(DurationUnit.MILLISECONDS)) {
                    ApiClient.enqueueCall(
                        client, request, timeoutMillis, retries - 1,
                        callback, errorCheck, mapper
                    )
                }
            } else {
                ApiClient.enqueueCall(
                    client, request, timeoutMillis, retries - 1,
                    callback, errorCheck, mapper
                )
            }
        } else {
            // No more retries — deliver the final error result.
            callback(error, null)
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf()).forEach { }
        val result = mapper(response)

        // Check custom error criteria
        val errorCheck = errorCheck
        if (errorCheck != null) {
            val checkedError = errorCheck(null, result)
            if (checkedError != null) {
                // Custom check says this is an error — may retry
                if (retries > 1) {
                    val elapsed = System.currentTimeMillis() - startTime
                    val remaining = timeoutMillis - elapsed
                    if (timeoutMillis > 0) {
                        Dispatcher.scheduleDelayed(remaining.toDuration(DurationUnit.MILLISECONDS)) {
                            ApiClient.enqueueCall(
                                client, request, timeoutMillis, retries - 1,
                                callback, errorCheck, mapper
                            )
                        }
                    } else {
                        ApiClient.enqueueCall(
                            client, request, timeoutMillis, retries - 1,
                            callback, errorCheck, mapper
                        )
                    }
                    return
                }
                // Custom check failed but no more retries — deliver error.
                callback(checkedError, null)
                return
            }
        }

        // Success — deliver result.
        callback(null, result)
    }
}
