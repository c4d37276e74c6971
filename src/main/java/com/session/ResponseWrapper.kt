/*
 * Adapts an OkHttp Response to ApiResponse, passing the status code and header lookups through and
 * reading the body bytes once.
 */
package com.session

import okhttp3.Response

class ResponseWrapper :
    ApiResponse {
    @Volatile
    private var cachedBody: ByteArray? = null

    val response: Response

    override val code: Int
        get() = response.code

    override fun lookup(s: String) = response.header(s)

    override val data: ByteSequence
        get() {
            // A body can be read only once, so the bytes are cached; a missing body yields an
            // empty array.
            if (cachedBody == null) {
                val body = response.body
                val bs = if (body != null) body.bytes() else ByteArray(0)
                cachedBody = bs
            }
            return ByteBuffer(cachedBody!!)
        }

    constructor(response: Response) {
        this.response = response
    }
}
