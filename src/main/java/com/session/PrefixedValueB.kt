/*
 * Each call returns the decoded prefix followed by the stored value.
 */
package com.session

class PrefixedValueB(private val value: String) : () -> String {
    override fun invoke(): String {
        return StringCodec.decode(byteArrayOf(), byteArrayOf()) + value
    }
}
