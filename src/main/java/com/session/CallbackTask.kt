/*
 * Binds MessageHandler's payload type to Unit, forwarding the source id and optional callback
 * unchanged.
 */
package com.session

internal class CallbackTask<T: Any>(srcId: Int, callback: ((Int, String, T?) -> Unit)? = null) : MessageHandler<Unit, T>(srcId, Unit, callback)
