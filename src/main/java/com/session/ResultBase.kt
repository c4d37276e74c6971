package com.session

import kotlinx.serialization.json.JsonObject

/** Base class for request response. */
abstract class ResultBase {

    /** Get response status code. */
    abstract val code: Int

    /** Get response body. */
    abstract val data: ByteSequence

    /** Get the value associated with the given name. */
    abstract fun lookup(key: String): String?

    private val jsonLazy = lazy<JsonObject?> { data.toJson() }

    /** Parse response body to json object. */
    val json: JsonObject? get() = jsonLazy.value

    override fun toString(): String =
        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + data
}
