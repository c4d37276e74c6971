/*
 * Builds OkHttp URL-encoded form bodies from name/value pairs, and its companion makes raw request
 * bodies from strings, bytes, files or a byte buffer. Pairs gather in one shared builder, from the
 * map constructor or from addValue and add, until build is called.
 */
package com.session

import okhttp3.FormBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class FormRequestBuilder {
    val builder: FormBody.Builder = FormBody.Builder()

    companion object BodyFactory {

        fun getEmpty(): Any = EmptyBody

        fun fromString(value: String): Any {
            return value.toRequestBody()
        }

        fun fromBytes(bytes: ByteArray): Any {
            return bytes.toRequestBody()
        }

        fun fromFile(filePath: String): Any {
            return File(filePath).asRequestBody()
        }

        // Sends only the first size bytes of the buffer's array, from offset 0, with no media
        // type. Any bytes past size are left out.
        fun fromContent(content: ByteSequence): Any {
            val buffer = content as ByteBuffer
            return buffer.bytes.toRequestBody(
                    null,
                    0,
                buffer.size
            )
        }
    }

    constructor()

    constructor(params: Map<String, Any?>) : this() {
        for ((k, v) in params) {
            addValue(k, v)
        }
    }

    /**
     * Null values are dropped rather than sent as text. Others go through toString, so 5 becomes
     * "5".
     */
    fun addValue(name: String, value: Any?) {
        if (value == null) return
        builder.add(name, value.toString())
    }

    fun add(name: String, value: String) {
        builder.add(name, value)
    }

    fun build(): Any {
        return builder.build()
    }
}

/** A request body of nothing; its answer is kept in a file (CachedResponse). */
object EmptyBody
