/*
 * Implemented by ad pools; callers trigger the reload through retryWaiting alone.
 */
package com.session

/** An ad pool whose waiting requests can be reloaded when they go stale. */
interface Retryable {
    fun retryWaiting()
}
