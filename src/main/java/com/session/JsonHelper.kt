/*
 * Reads typed values leniently from kotlinx.serialization JsonObjects and converts plain Kotlin
 * values into JsonElements. Getters look up a key and accept only the expected element shape; a
 * missing key or wrong shape gives null or the caller's default. Scalar reads go through the
 * primitiveTo helpers, which treat quoted and unquoted primitives differently. Quoted strings are
 * parsed from their text, while unquoted content is first matched against three decoded literals
 * and then parsed. List getters drop elements that fail conversion instead of failing the whole
 * list, and toJsonElement recurses through maps, lists and arrays.
 */
package com.session

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonHelper {
    /**
     * Returns null only when the key is missing or is not an array. Elements that are not
     * primitives, or do not parse, are skipped; for example, ["2.5", "x", {}] gives [2.5].
     */
    fun getDoubleList(json: JsonObject, key: String): List<Double>? {
        return getArray(json, key)?.mapNotNull { element ->
            (element as? JsonPrimitive)?.let { primitiveToDouble(it) }
        }
    }

    fun getLongList(json: JsonObject, key: String): List<Long>? {
        return getArray(json, key)?.mapNotNull { element ->
            (element as? JsonPrimitive)?.let { primitiveToLong(it) }
        }
    }

    /**
     * Nested arrays and objects are kept as their JSON text, and JsonNull elements are dropped.
     */
    fun getStringList(json: JsonObject, key: String): List<String>? {
        return getArray(json, key)?.mapNotNull { element ->
            elementToString(element)
        }
    }

    /**
     * Accepts a null object and returns null, which lets calls be chained through nested lookups.
     */
    fun getObject(json: JsonObject?, key: String): JsonObject? {
        return json?.get(key) as? JsonObject
    }

    fun getLong(json: JsonObject, key: String, default: Long): Long {
        return getLongOrNull(json, key) ?: default
    }

    fun getDouble(json: JsonObject, key: String, default: Double): Double {
        return getDoubleOrNull(json, key) ?: default
    }

    fun getBoolean(json: JsonObject, key: String, default: Boolean): Boolean {
        return getBooleanOrNull(json, key) ?: default
    }

    /**
     * Primitives give their raw content without quotes: the string "abc" gives abc, and 5 gives 5.
     * Arrays and objects are serialized back to JSON text.
     */
    fun elementToString(element: JsonElement): String? {
        return when (element) {
            is JsonNull -> null
            is JsonPrimitive -> element.content
            else -> element.toString()
        }
    }

    /**
     * Quoted strings are only parsed as numbers, so "1.5" gives 1.5 and "yes" gives null. Unquoted
     * content is first compared with three literals that map to null, 1.0 and 0.0.
     */
    fun primitiveToDouble(primitive: JsonPrimitive): Double? {
        if (primitive.isString) {
            return primitive.content.toDoubleOrNull()
        }

        return when (primitive.content) {
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> null
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> 1.0
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> 0.0
            else -> primitive.content.toDoubleOrNull()
        }
    }

    fun getArray(json: JsonObject, key: String): JsonArray? {
        return json[key] as? JsonArray
    }

    /**
     * Quoted values stay Strings. Outside the literals, a dot selects Double and its absence
     * selects Long, so 3 gives 3L and 3.0 gives 3.0, while 1e5 has no dot, fails toLongOrNull, and
     * gives null.
     */
    fun primitiveToValue(primitive: JsonPrimitive): Any? {
        if (primitive.isString) {
            return primitive.content
        }

        return when (primitive.content) {
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> null
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> true
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> false
            else -> {
                if (primitive.content.contains('.')) {
                    primitive.content.toDoubleOrNull()
                } else {
                    primitive.content.toLongOrNull()
                }
            }
        }
    }

    /**
     * Any non-empty quoted string is true, including "false" and "0"; only "" is false. Unquoted
     * numbers are true when nonzero, so 2 gives true and 0.0 gives false.
     */
    fun primitiveToBoolean(primitive: JsonPrimitive): Boolean? {
        if (primitive.isString) {
            return primitive.content.isNotEmpty()
        }

        return when (primitive.content) {
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> null
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> true
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> false
            else -> primitive.content.toDoubleOrNull()?.let { it != 0.0 }
        }
    }

    /**
     * toLongOrNull rejects decimals, so 1.5 gives null instead of being truncated, whether it is
     * quoted or not.
     */
    fun primitiveToLong(primitive: JsonPrimitive): Long? {
        if (primitive.isString) {
            return primitive.content.toLongOrNull()
        }

        return when (primitive.content) {
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> null
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> 1L
            Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) -> 0L
            else -> primitive.content.toLongOrNull()
        }
    }

    fun getString(json: JsonObject, key: String, default: String): String {
        return getStringOrNull(json, key) ?: default
    }

    /**
     * Only primitives are converted; an array, an object or a missing key gives null.
     */
    fun getBooleanOrNull(json: JsonObject, key: String): Boolean? {
        return (json[key] as? JsonPrimitive)?.let { primitiveToBoolean(it) }
    }

    fun getLongOrNull(json: JsonObject, key: String): Long? {
        return (json[key] as? JsonPrimitive)?.let { primitiveToLong(it) }
    }

    fun getDoubleOrNull(json: JsonObject, key: String): Double? {
        return (json[key] as? JsonPrimitive)?.let { primitiveToDouble(it) }
    }

    @JvmStatic
    fun toJsonElement(value: Any?): JsonElement {
        return when (value) {
            null -> JsonNull
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Map<*, *> -> JsonObject(
                value.entries.mapNotNull { (k, v) ->
                    val jsonValue = toJsonElement(v)
                    if (jsonValue == JsonNull) null else "$k" to jsonValue
                }.toMap()
            )
            is List<*> -> JsonArray(value.map { toJsonElement(it) })
            is Array<*> -> JsonArray(value.map { toJsonElement(it) })
            is JsonSerializable -> value.toJson()
            else -> JsonNull // Fallback for unhandled types
        }
    }

    /**
     * Unlike the numeric and boolean readers, this also accepts arrays and objects and returns
     * their JSON text. JsonNull gives null.
     */
    fun getStringOrNull(json: JsonObject, key: String): String? {
        return json[key]?.let { elementToString(it) }
    }
}

/**
 * Lets any value, including null, call toJsonElement directly.
 */
fun Any?.toJsonElement(): JsonElement = JsonHelper.toJsonElement(this)
