/*
 * Turns text or bytes into a ByteSequence, and formats doubles with a DecimalFormat pattern that
 * lengthens with precision.
 */
package com.session

import java.text.DecimalFormat

internal object NumberFormatter {
    fun fromText(content: String): ByteSequence {
        return fromBytes(content.encodeToByteArray())
    }

    fun fromBytes(chars: ByteArray): ByteSequence {
        val builder = ByteBuffer(chars)
        return builder
    }

    /**
     * Formats [value] with a DecimalFormat pattern built for [precision].
     */
    @JvmStatic
    fun formatDecimal(value: Double, precision: Int): String {
        // The decoded piece repeats precision times; a negative precision makes repeat throw
        // IllegalArgumentException.
        val str = Decoders.decoder.decode(byteArrayOf(57), byteArrayOf(9)).repeat(precision)
        val formatter = DecimalFormat(Decoders.decode(byteArrayOf(), byteArrayOf()) + str)
        return formatter.format(value)
    }
}
