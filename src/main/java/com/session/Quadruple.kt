/*
 * Holds three ints and an optional payload; toString joins decoded labels, first, second and the
 * log message for third.
 */
package com.session

data class Quadruple(val first: Int, val second: Int, val third: Int, val payload: Any? = null) {
    override fun toString(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + first + StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)) + second + StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) + AppLog.instance.getMessage(third)
}
