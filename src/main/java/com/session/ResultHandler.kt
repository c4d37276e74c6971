package com.session

import io.github.aakira.napier.Napier

object ResultHandler : (ApiError?, ApiResponse) -> Unit {

    override fun invoke(apiError: ApiError?, response: ApiResponse) {
        if (apiError != null) {
            Napier.e(tag = error.decode(byteArrayOf(), byteArrayOf())) {
                error.decode(byteArrayOf(), byteArrayOf()) +
                        apiError.toString() +
                        "}"
            }
        } else {
            Napier.d(tag = error.decode(byteArrayOf(), byteArrayOf())) { error.decode(byteArrayOf(), byteArrayOf()) }
        }
    }
}
