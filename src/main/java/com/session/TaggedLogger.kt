/*
 * Sends messages to Napier at a fixed level per method, under a tag built from the logger's own
 * tag plus an optional per-call tag. Every method goes through Napier.log with withTag, so the tag
 * format is the same at every level.
 */
package com.session

import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier
import kotlin.reflect.KClass

class TaggedLogger(val tag: String) {

    /**
     * A class with no simple name, such as an anonymous class, gives an empty tag.
     */
    constructor(kClass: KClass<*>) : this(kClass.simpleName ?: "")

    fun logError(message: String, throwable: Throwable? = null, tag: String? = null) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.log(LogLevel.ERROR, withTag(tag), throwable, message)
    }

    fun logError(throwable: Throwable? = null, tag: String? = null, message: () -> String) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.log(LogLevel.ERROR, withTag(tag), throwable, message())
    }

    fun logInfo(throwable: Throwable? = null, tag: String? = null, message: () -> String) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.log(LogLevel.INFO, withTag(tag), throwable, message())
    }

    fun logWarning(throwable: Throwable? = null, tag: String? = null, message: () -> String) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.log(LogLevel.WARNING, withTag(tag), throwable, message())
    }

    fun logDebug(throwable: Throwable? = null, tag: String? = null, message: () -> String) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.log(LogLevel.DEBUG, withTag(tag), throwable, message())
    }

    /**
     * Joins the two tags with a comma: tag "Ads" with call tag "load" gives "Ads,load", and a null
     * call tag leaves "Ads".
     */
    fun withTag(str: String?): String = if (str != null) "$tag,$str" else tag
}
