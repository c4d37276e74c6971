/*
 * Registers three bus stages, all of which go through PurchaseStore.billing, so a PurchaseStore
 * must have been built first.
 */
package com.session

/**
 * Bus module of owned purchases: restores them whenever billing connects and on request (TYPE_REQUEST, SdkFacade.requestByType -> owned product ids),
 * and opens the store's subscription settings (INDEX, SdkFacade.requestWithIndex: product id, or null for the list).
 */
class SubscriptionManager : SinkProvider {

    /**
     * On each LEVEL event, the module queues its own TYPE_REQUEST with a callback that drops the
     * answer, so the event triggers a purchase query.
     */
    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        EventQueue<Any?>(EventType.LEVEL.ordinal) { _, _, _ ->
            Responder.enqueueCallback<List<String>>(EventType.TYPE_REQUEST.ordinal) { _, _, _ -> }
        },
        RequestQueue<Any?>(EventType.TYPE_REQUEST.ordinal) { id, _, _ -> PurchaseStore.billing.queryPurchases(id) }
            .addTags(EventType.LEVEL.ordinal),
        RequestQueue<String?>(EventType.INDEX.ordinal) { id, sku, _ ->
            PurchaseStore.billing.openSubscriptionSettings(sku)
            // Success is answered right after the call, without waiting for the store page.
            Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal)
        },
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()
}
