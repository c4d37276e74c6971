/*
 * Callback for API requests that logs the outcome through Napier: an error-level message
 * containing the error text when apiError is set, otherwise a debug-level message. The response is
 * never read.
 */
package com.session

import io.github.aakira.napier.Napier

object ResultHandler : (ApiError?, ApiResponse?) -> Unit {

    override fun invoke(apiError: ApiError?, response: ApiResponse?) {
        if (apiError != null) {
            Napier.e(tag = Decoders.decode(byteArrayOf(), byteArrayOf())) {
                // The error text is followed by a closing brace.
                Decoders.decode(byteArrayOf(), byteArrayOf()) +
                        apiError.toString() +
                        "}"
            }
        } else {
            Napier.d(tag = Decoders.decode(byteArrayOf(), byteArrayOf())) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        }
    }
}
