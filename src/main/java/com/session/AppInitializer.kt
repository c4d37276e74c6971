/*
 * Sets up Napier logging and registers the app's modules on the TaskDispatch queue in one call;
 * start only delegates to init.
 */
package com.session

import io.github.aakira.napier.Napier

internal object AppInitializer {
    /**
     * Being lazy, the same SyncController instance is registered here and is reachable through
     * this property.
     */
    val syncController by lazy { SyncController() }

    fun start() {
        init()
    }

    fun init() {
        Napier.apply {
            // The base antilog is installed first so that the closing info message goes through
            // LogcatAntilog.
            base(LogcatAntilog())
            val bus = TaskDispatch.getQueue()
            val modules = arrayOf(
                syncController,
                AccountModule(),
                PurchaseStore(),
                SubscriptionManager(),
                ApiClient(),
                SyncStore(),
                RequestRouter(),
            )
            bus.register(*modules)
            i(message = ClassTagMessage)
        }
    }
}
