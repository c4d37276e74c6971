/*
 * Holds a login credential and turns it into JSON, either one instance through its generated
 * serializer or a whole list through JsonUtils.
 */
package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class Credential(
    val username: String,
    val password: String,
    val realm: String,
    val token: String
) : JsonSerializable {
    /**
     * Fills password, realm and token with empty strings when only a username is known.
     */
    constructor(username: String) : this(username, "", "", "")

    companion object {
        @JvmStatic
        fun encodeList(list: List<Credential>): String {
            // Encodes through JsonUtils, then renders the element as text.
            return JsonUtils.toJsonElement(list).toString()
        }
    }

    override fun toJson(): JsonElement = Json.encodeToJsonElement(serializer(), this)

    override fun toString(): String {
        return Json.encodeToString(this)
    }
}
