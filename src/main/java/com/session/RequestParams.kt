/*
 * Describes one request through a fluent builder: each with* method mutates this object and
 * returns it for chaining, and buildUrl joins the base URL with any stored query.
 */
package com.session

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

class RequestParams(val name: String, baseUrl: String, val retries: Int = 1, val timeoutMillis: Long = CacheConfig.getTimeout()) {
    val baseUrl: AtomicRef<String> = atomic(baseUrl)
    val query: AtomicRef<String?> = atomic(null)
    val body: AtomicRef<Any?> = atomic(null)
    /**
     * Starts with one header holding the SDK tag; withHeaders can overwrite or remove it.
     */
    val headers: MutableMap<String, String> = mutableMapOf(
        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to RegionInfo.getSdkTag()
    )

    fun withParams(map: Map<String, Any>): RequestParams = withQuery(toQueryString(map))
    fun withQuery(query: String): RequestParams {
        this.query.value = query
        return this
    }

    fun withBody(body: Any): RequestParams {
        this.body.value = body
        return this
    }

    // A null value removes the header instead of setting it.
    fun withHeaders(vararg pairs: Pair<String, String?>): RequestParams {
        for (pair in pairs) {
            val value = pair.second
            if (value != null) headers[pair.first] = value else headers.remove(pair.first)
        }
        return this
    }

    fun buildUrl(): String {
        val base = baseUrl.value
        if (query.value == null) return base
        // Uses '&' when the base already holds '?', else '?': base a?x=1 with query y=2 gives
        // a?x=1&y=2.
        return base + (if (base.contains('?')) '&' else '?') + query.value
    }
}
