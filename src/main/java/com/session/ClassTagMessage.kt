/*
 * Lazily builds a log line from SdkFacade's simple class name followed by a decoded suffix.
 */
package com.session

internal object ClassTagMessage : () -> String {
    override fun invoke(): String {
        val simpleName = SdkFacade::class.simpleName
        return simpleName + StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
