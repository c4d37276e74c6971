/*
 * Serializable configuration record that converts itself, or a list of records through JsonHelper,
 * to JSON elements and strings.
 */
package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class ConfigEntry(val key: String, val value: String, val priority: Int, val category: String, val active: Boolean) : JsonSerializable {
    override fun toJson(): JsonElement = Json.encodeToJsonElement(serializer(), this)
    /**
     * Overrides the data-class default, so string templates and logs show JSON text.
     */
    override fun toString(): String = Json.encodeToString(this)
    companion object {
        @JvmStatic
        fun toJsonString(list: List<ConfigEntry>): String {
            return JsonHelper.toJsonElement(list).toString()
        }
    }
}
