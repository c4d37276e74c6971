/*
 * Holds account credentials with optional profile fields and turns them into JSON text or a JSON
 * tree through the generated kotlinx serializer.
 */
package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Account details, written as JSON by [toString] and [toJson].
 */
@Serializable
data class Account(
    val username: String,
    val email: String,
    val token: String,
    // optional
    val displayName: String?,
    // optional
    val avatarUrl: String?
) : JsonSerializable {

    /**
     * Replaces the data class default, so string templates yield JSON.
     */
    override fun toString(): String {
        return Json.encodeToString(serializer(), this)
    }

    override fun toJson(): JsonElement {
        return Json.encodeToJsonElement(serializer(), this)
    }
}
