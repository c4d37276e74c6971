package com.session

import io.github.aakira.napier.Napier

internal object AppInitializer {
    val syncController by lazy { SyncController() }

    fun start() {
        init()
    }

    fun init() {
        Napier.apply {
            base(LogcatAntilog())
            val backgroundDispatcher = TaskDispatch.getQueue()
            val controllers = arrayOf(
                syncController,
                AccountModule(),
                PurchaseStore(),
                SubscriptionManager(),
                ApiClient(),
                SyncStore(),
                RequestRouter(),
            )
            backgroundDispatcher.register(*controllers)
            i(message = ClassTagMessage)
        }
    }
}
