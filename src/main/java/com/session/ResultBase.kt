package com.session

import kotlinx.serialization.json.JsonObject

/** Base class for request response. */
abstract class ResultBase {

    /** Get response status code. */
    abstract fun getCode(): Int

    /** Get response body. */
    abstract fun getData(): ByteSequence

    /** Get the value associated with the given name. */
    abstract fun lookup(key: String): String?

    private val jsonLazy = lazy { getData().toJson() }

    /** Parse response body to json object. */
    fun getJson(): JsonObject = jsonLazy.value

    override fun toString(): String =
        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + getCode() +
            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + getData()
}
