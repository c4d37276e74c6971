/*
 * Holds one ad event's facts for the trackers. AdEventListener puts the network in name and the
 * placement in token, and adds the revenue as duration and its precision as source.
 */
package com.session

class AdImpression(
    @JvmField val name: String,
    @JvmField val token: String,
    @JvmField val duration: Double? = null,
    @JvmField val source: String? = null,
    @JvmField val extra: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
    )
) {

    /**
     * When name equals the default text from StringDecoder, a label is built from the token
     * instead; otherwise name is returned unchanged.
     */
    fun resolveName(): String {
        return if (name == StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                )
        ) ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)) + token else name
    }

    /**
     * Joins every field in order with the decoded separators; null fields are printed as "null".
     */
    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + name + ByteDecoder.decode(
                byteArrayOf(),
                byteArrayOf(9)
        ) + token + ByteDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
        ) + duration + ByteDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
        ) + source + ByteDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
        ) + extra
    }
}
