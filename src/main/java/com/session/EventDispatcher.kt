/*
 * Wraps a handler so that anything thrown inside it is reported to AppLog and never escapes
 * dispatch. pendingIds collects the ids added to it, and each duplicate is stored once.
 */
package com.session

/** Hands each event of its ids to the handler. */
open class EventDispatcher<T>(private val handler: (Int, T, StateWrapper) -> Unit) {
    val pendingIds = mutableSetOf<Int>()

    fun addIds(vararg ids: Int) {
        ids.forEach { pendingIds.add(it) }
    }

    open fun dispatch(id: Int, value: T, state: StateWrapper) {
        try {
            handler(id, value, state)
        } catch (e: Throwable) {
            AppLog.instance.reportError(e, false)
        }
    }
}
