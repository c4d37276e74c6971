/*
 * Gives shared helpers for checksums, hex digests, Base64 conversion and encryption wrappers, and
 * caches the package signature token and debuggable flag. The encrypt, decrypt and digest wrappers
 * report failures to ErrorLogger and return null or an empty string instead of throwing. Base64
 * always uses NO_WRAP, so encoded text contains no line breaks. The signature token and debuggable
 * flag are computed lazily into SessionState and reused on later calls.
 */
package com.session

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64
import io.github.aakira.napier.Napier
import java.security.MessageDigest
import java.util.zip.CRC32

internal object CodecUtils {

    val nowMillis: Long
        get() = System.currentTimeMillis()

    /**
     * Checksums the UTF-8 bytes of the string as an unsigned 32-bit value held in a Long, so an
     * empty string gives 0.
     */
    fun crc32(input: String): Long {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val crc = CRC32()
        val data = input.toByteArray(Charsets.UTF_8)
        crc.update(data)
        return crc.value
    }

    @JvmStatic
    fun decrypt(input: String): String? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var output: String? = null
        try {
            // Any failure is reported and turned into a null result.
            output = PackageCipher.decrypt(input)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
        return output
    }

    @JvmStatic
    fun encrypt(params: String): String? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var output: String? = null
        try {
            // Passes the current activity, which may be null, to the cipher. Failures are reported
            // and give null.
            output = PackageCipher.encrypt(AppContext.activity, params)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
        return output
    }

    fun digestString(input: String): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        return digestHex(input.encodeToByteArray())
    }

    fun crc32Range(buffer: ByteArray, offset: Int, length: Int): Long {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val crc = CRC32()
        // An offset or length outside the buffer makes CRC32 throw, and this method does not catch
        // it.
        crc.update(buffer, offset, length)
        return crc.value
    }

    fun digestHex(data: ByteArray): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var hexString = ""
        try {
            // An unavailable algorithm throws here, is caught below, and makes the method return
            // an empty string.
            val md = MessageDigest.getInstance(StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)))
            val digest = md.digest(data)

            val sb = StringBuffer()
            for (b in digest) {
                // Masks the signed byte to the range 0–255 and pads to two digits. For example,
                // byte 10 becomes "a" and then "0a", and byte -1 becomes "ff".
                var hex = (b.toInt() and 0xff).toString(16)
                if (hex.length < 2) {
                    hex = "0$hex"
                }
                sb.append(hex)
            }
            hexString = sb.toString()
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
        return hexString
    }

    fun crc32Buffer(buffer: ByteSequence, offset: Int, length: Int): Long {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val crc = CRC32()
        // Throws ClassCastException if the sequence is not a ByteBuffer.
        crc.update((buffer as ByteBuffer).bytes, offset, length)
        return crc.value
    }

    @JvmStatic
    fun exitApp() {
        // Ends the process at once with status 1.
        System.exit(1)
    }

    @JvmStatic
    fun decodeBuffer(contents: String): ByteSequence? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (contents.isEmpty()) {
            return null
        }

        var buffer: ByteBuffer? = null
        try {
            val data = contents.toByteArray(Charsets.UTF_8)
            // Input that is not valid Base64 throws here, is caught, and leaves the result null.
            val decoded = Base64.decode(data, Base64.NO_WRAP)
            buffer = ByteBuffer(decoded)
        } catch (t: Throwable) {
            // invalid Base64 yields null
        }
        return buffer
    }

    @JvmStatic
    fun getPackageSignature(): String {
        // The token is built only while it is empty, in the form packageName^hexDigest. A failed
        // attempt leaves it empty, so the next call tries again.
        if (SessionState.sessionToken == "") {
            val context = AppContext.activity ?: return ""
            val packageName = context.packageName ?: return ""

            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                // Only the first signing certificate feeds the digest.
                val signature = packageInfo.signatures!![0].toByteArray()
                SessionState.sessionToken = packageName + "^" + digestHex(signature)
            } catch (t: Throwable) {
                Napier.e(throwable = t) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            }
        }

        return SessionState.sessionToken!!
    }

    @JvmStatic
    val isDebuggable: Boolean
        get() {
            // A null flag means it has not been computed yet. With no activity the method returns
            // false without caching, so a later call can still compute it.
            if (SessionState.sessionActive == null) {
                val activity = AppContext.activity
                try {
                    if (activity == null) return false
                    SessionState.sessionActive = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (t: Throwable) {
                    // Treat any error as not debuggable
                    SessionState.sessionActive = false
                }
            }

            return SessionState.sessionActive!!
        }

    fun encodeBase64Buffer(buffer: ByteSequence): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // An empty buffer gives an empty string without calling Base64.
        if (buffer.size == 0) return ""
        return Base64.encodeToString((buffer as ByteBuffer).bytes, Base64.NO_WRAP)
    }

    @JvmStatic
    fun encodeBase64(buffer: ByteArray): String {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (buffer.isEmpty()) return ""
        return Base64.encodeToString(buffer, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decodeBase64(contents: String): ByteArray? {
        StringDecoder.decode(byteArrayOf(), byteArrayOf())
        if (contents.isEmpty()) {
            return null
        }

        var data: ByteArray? = null
        try {
            val decodeData = contents.toByteArray(Charsets.UTF_8)
            data = Base64.decode(decodeData, Base64.NO_WRAP)
        } catch (t: Throwable) {
            // invalid Base64 yields null
        }
        return data
    }

    // Reversible text form of a value (Base64 of its UTF-8 bytes).
    fun encode(input: String): String = encodeBase64(input.encodeToByteArray())

    /**
     * Gives null for empty or invalid Base64. Decoded bytes are read as UTF-8, with malformed
     * sequences replaced rather than thrown.
     */
    fun decode(input: String): String? = decodeBase64(input)?.decodeToString()
}
