/*
 * Wraps an OkHttp response as a ResultBase. The body is copied to a temporary file once, at
 * construction, so later reads of data come from disk, while code and headers still come from the
 * live response. A failed copy is reported and leaves no cached path.
 */
package com.session

import io.github.aakira.napier.Napier
import java.io.File
import okhttp3.Response

internal class CachedResponse(
    private val response: Response
) : ResultBase() {
    private val cachedPath: String?

    // Copies the response body into a temporary file in the app's files directory.
    init {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        var path: String? = null
        // With no body this block is skipped and path stays null; use closes the body stream even
        // when copying throws.
        response.body?.byteStream()?.use { input ->
            try {
                val tempFile = File.createTempFile(StringCodec.decode(byteArrayOf(), byteArrayOf()), "", AppContext.activity.filesDir)
                tempFile.outputStream().use { out ->
                    input.copyTo(out)
                }
                path = tempFile.absolutePath
            } catch (e: Throwable) {
                AppLog.instance.reportError(e, true)
            }
        }
        cachedPath = path
        Napier.i { StringCodec.decode(byteArrayOf(), byteArrayOf()) + path }
    }

    override val code: Int get() = response.code

    /**
     * A null path or an unreadable file gives an empty buffer instead of an exception.
     */
    override val data: ByteSequence get() {
        cachedPath?.let { path ->
            val bytes = runCatching { File(path).readBytes() }.getOrNull()
            if (bytes != null) return ByteBuffer(bytes)
        }
        return ByteBuffer(ByteArray(0))
    }

    override fun lookup(name: String): String? {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        return response.header(name)
    }
}
