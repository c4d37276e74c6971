/*
 * A concurrent map shared across the process. put overwrites any earlier state, and an id that was
 * never put reads as null, which PurchaseConsumer and SyncManager treat as a one-time in-app
 * product.
 */
package com.session

import java.util.concurrent.ConcurrentHashMap

/** Product id -> state: 0 subscription, 1 consumable, 2 one-time (kept). Unknown products are one-time in-app products. */
object RegistryStore {
    private val states = ConcurrentHashMap<String, Int>()

    fun stateOf(productId: String): Int? = states[productId]

    fun put(productId: String, state: Int) {
        states[productId] = state
    }
}
