/*
 * Flag settings read from JSON with kotlinx.serialization: a key plus debug and enabled switches.
 * It overrides toString, and its equals compares the same three fields as the generated one.
 * parseOrNull turns any bad input into null.
 */
package com.session

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

@Serializable
data class FlagsConfig(
    val key: String,
    val isDebug: Boolean,
    val isEnabled : Boolean) {

    /**
     * Builds a config with only a key. Both switches default to false.
     */
    constructor(key: String) : this(key, false, false)


    override fun toString(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$key${StringDecoder.decode(byteArrayOf(), byteArrayOf(9))}$isDebug${
        StringDecoder.decode(byteArrayOf(), byteArrayOf())}$isEnabled)"


    /**
     * Compares exactly the fields the generated hashCode uses, so equal objects still hash alike.
     */
    override fun equals(other: Any?): Boolean = when{
        this === other-> true
        other !is FlagsConfig-> false
        else-> key == other.key && isDebug == other.isDebug && isEnabled == other.isEnabled
    }


    companion object{
        // Returns null when the text cannot be decoded
        @JvmStatic
        fun parseOrNull(text: String): FlagsConfig? = try {
            // The nullable serializer lets a JSON null literal decode to null. Malformed text or
            // missing fields throw and are caught below.
            Json.decodeFromString(serializer().nullable, text)
        } catch (e: Throwable) {
            null
        }
    }
}
