/*
 * Serializable record of text fields and three flags that renders itself as a JSON tree or a JSON
 * string through its generated serializer.
 */
package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class CountRecord(
    val title: String,
    val author: String,
    val summary: String,
    val source: String,
    val language: String,
    val region: String,
    val enabled: Boolean,
    val visible: Boolean,
    val pinned: Boolean
): JsonSerializable {
    override fun toJson(): JsonElement { return Json.encodeToJsonElement(serializer(), this) }
    /**
     * Logging or interpolating a record prints its JSON encoding rather than the data-class
     * default.
     */
    override fun toString(): String { return Json.encodeToString(serializer(), this) }
}
