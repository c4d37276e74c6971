/*
 * Logs each payload body at debug level, tagged with this object's simple class name.
 */
package com.session

import io.github.aakira.napier.Napier

/** Sees every event payload the tracker sends. */
object PayloadObserver {
    fun onPayload(body: String) {
        Napier.d(tag = PayloadObserver::class.simpleName) { body }
    }
}
