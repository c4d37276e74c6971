/*
 * Function object returning a fixed decoded prefix plus the wrapped value.
 */
package com.session

class PrefixedValueA(private val value: String) : () -> String {
    override fun invoke(): String {
        return StringCodec.decode(byteArrayOf(), byteArrayOf()) + value
    }
}
