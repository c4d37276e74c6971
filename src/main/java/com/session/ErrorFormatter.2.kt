package com.session

import io.github.aakira.napier.Napier
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object ErrorFormatter {
    @JvmStatic
    fun parseJsonObject(s: String): JsonObject? {
        return try {
            Json.decodeFromString(JsonObject.serializer().nullable, s)
        } catch (e: Throwable) {
            Napier.e(e, StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            null
        }
    }

    fun toApiException(e: Throwable, s: String): LogEntry {
        return when (e) {
            is LogEntry -> e
            else -> LogEntry(message = s, cause = e)
        }
    }

    fun parseJsonObjectBytes(bs: ByteArray): JsonObject? {
        return if (bs.isEmpty()) null else parseJsonObject(bs.decodeToString())
    }
}
