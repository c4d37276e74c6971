/*
 * Builds one log string from an optional bracketed prefix, a message and an exception's class name
 * and message, and converts errors into LogEntry values. It also parses JSON text or bytes into a
 * JsonObject, returning null on parse failure after logging it.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Combines a prefix, an exception and a message into a single string.
 */
fun formatMessage(prefix: String?, throwable: Throwable?, message: String?): String {
    return buildString {
        if (prefix != null) {
            append("[$prefix]")
        }

        if (!message.isNullOrEmpty()) {
            append(message)
        }

        if (throwable != null) {
            append(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + throwable::class.simpleName + "#" + throwable.message)
        }

        // The fallback text is added only when both the message and the exception are absent; a
        // prefix alone does not count, so prefix "A" with neither gives "[A]" plus the fallback.
        if (message.isNullOrEmpty() && throwable == null) {
            append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}

object ErrorFormatter {
    @JvmStatic
    fun parseJsonObject(s: String): JsonObject? {
        return try {
            // The nullable serializer makes a JSON literal null return null instead of failing.
            Json.decodeFromString(JsonObject.serializer().nullable, s)
        } catch (e: Throwable) {
            Napier.e(e, StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            null
        }
    }

    /**
     * An existing LogEntry comes back unchanged and s is ignored; any other throwable becomes the
     * cause, with s as its message.
     */
    fun toApiException(e: Throwable, s: String): LogEntry {
        return when (e) {
            is LogEntry -> e
            else -> LogEntry(message = s, cause = e)
        }
    }

    fun parseJsonObjectBytes(bs: ByteArray): JsonObject? {
        // An empty array yields null without parsing or logging; other bytes are decoded as UTF-8
        // first.
        return if (bs.isEmpty()) null else parseJsonObject(bs.decodeToString())
    }
}
