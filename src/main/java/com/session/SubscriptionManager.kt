package com.session

/**
 * Bus module of owned purchases: restores them whenever billing connects and on request (RESTORE -> owned product ids),
 * and opens the store's subscription settings (MANAGE_SUBSCRIPTIONS: product id or null).
 */
class SubscriptionManager : SinkProvider {

    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        EventQueue<Any?>(EventType.LEVEL.ordinal) { _, _, _ ->
            Responder.enqueueCallback<List<String>>(EventType.RESTORE.ordinal) { _, _, _ -> }
        },
        RequestQueue<Any?>(EventType.RESTORE.ordinal) { id, _, _ -> PurchaseStore.billing.queryPurchases(id) }
            .addTags(EventType.LEVEL.ordinal),
        RequestQueue<String?>(EventType.MANAGE_SUBSCRIPTIONS.ordinal) { id, sku, _ ->
            PurchaseStore.billing.openSubscriptionSettings(sku)
            Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal)
        },
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()
}
