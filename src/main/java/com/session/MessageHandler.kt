package com.session

import io.github.aakira.napier.Napier

/**
 * MessageHandler - holds a code, a value and an optional callback
 * that receives the results passed to it.
 */
open class MessageHandler<T,R>(
    // the code for the handler
    val code: Int,
    val value: T,
    // the optional callback
    val callback: ((Int, String, R?)-> Unit)? = null
) {

    /**
     * construct a receiver function that passes a result, with its payload, to the callback
     */
    fun receiver(): ((Quadruple)-> Unit) {
        return ( { result ->
            callback?.invoke(result.second, AppLog.instance.getMessage(result.third), result.payload as R?)
        }
        )
    }

    /**
     * pass a result to the callback without a payload;
     * a failure in the callback is logged and reported
     */
    fun dispatch(result: Quadruple) {
        try {
            callback?.invoke(result.second, AppLog.instance.getMessage(result.third), null)
        } catch (e: Throwable) {
            Napier.e(tag = MessageHandler::class.simpleName) {
                Decoders.decode(byteArrayOf(), byteArrayOf()) + result
            }
            AppLog.instance.reportError(e, false)
        }
    }

    override fun toString(): String {
        return  MessageHandler::class.simpleName + Decoders.decode(byteArrayOf(), byteArrayOf()) + code
    }
}
