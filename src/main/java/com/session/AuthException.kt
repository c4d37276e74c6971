/*
 * Represents an authentication failure with a code and optional detail; its message prints the
 * bracketed code, detail and any cause's message.
 */
package com.session

internal open class AuthException(
    val code: String,
    val detail: String = "",
    cause: Throwable? = null
) : Exception(cause) {

    override val message: String
        get() {
            return if(cause != null){
                "[$code]$detail${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${cause?.message}"
            } else{
                "[$code]$detail"
            }
        }

}
