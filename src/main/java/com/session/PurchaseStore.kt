/*
 * Wires billing into the bus. One BillingManager, shared through the companion, talks to the
 * store; SyncManager turns its batches into records and answers, and PageFetcher sends those
 * records out. Product lookups go through details, which subscribes for billing's answer and
 * caches each priced Record, so a later purchase of the same id skips the lookup.
 */
package com.session

/**
 * Bus module of purchases: starts billing once the activity is created, prices products (ITEM_DETAILS: ids -> List<Record>),
 * buys one (y: NamedValue(productId, profile) -> owned product ids), takes billing's batches (D)
 * and refreshes the session's records into the page fetcher (SESSION, SdkFacade.requestRefresh).
 */
class PurchaseStore : SinkProvider {
    val store: Scheduler = Dispatcher.getScheduler(PurchaseStore::class.java.name)
    val session: Database = RemoteStore.StoreHolder.store
    private val fetcher = PageFetcher(this)
    private val sync = SyncManager(fetcher)
    private val records = mutableMapOf<String, Record>()

    init {
        // Each new instance replaces the shared billing, and SubscriptionManager's handlers read
        // it, so a PurchaseStore must exist before those handlers run.
        billing = BillingManager(sync)
    }

    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        EventQueue<Any?>(EventType.ActivityCreated.ordinal) { _, _, _ ->
            billing.connect()
            fetcher.start()
        },
        EventQueue<SyncManager.SyncBatch>(EventType.D.ordinal) { _, batch, _ -> sync.sync(batch) },
        RequestQueue<Any?>(EventType.SESSION.ordinal) { _, _, _ -> SessionFetcher().fetchSession(fetcher) },
        RequestQueue<List<String>>(EventType.ITEM_DETAILS.ordinal) { id, ids, state ->
            details(ids, state) { map ->
                val code = if (map.isNullOrEmpty()) ErrorCode.x else ErrorCode.SUCCESS
                // An empty or missing price map answers 0 with ErrorCode.x; otherwise the answer
                // is 1 with the map's Records as a list.
                Responder.enqueueEvent(id, if (map.isNullOrEmpty()) 0 else 1, code.ordinal, map?.values?.toList())
            }
        }.addTags(EventType.LEVEL.ordinal),
        RequestQueue<NamedValue>(EventType.y.ordinal) { id, product, state ->
            val offer = records[product.key]
            // A cached Record starts the purchase flow at once; otherwise one lookup is made, and
            // an id billing does not know answers 0.
            if (offer != null) billing.launchPurchaseFlow(offer, product.fallback)
            else details(listOf(product.key), state) { map ->
                map?.get(product.key)?.let { billing.launchPurchaseFlow(it, product.fallback) }
                    ?: Responder.enqueueEvent(id, 0, ErrorCode.x.ordinal)
            }
        }.addTags(EventType.LEVEL.ordinal),
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    private fun details(ids: List<String>, state: StateWrapper, done: (Map<String, Record>?) -> Unit) {
        // Empty ids skip billing entirely and report null, which ITEM_DETAILS answers as a
        // failure.
        if (ids.isEmpty()) return done(null)
        val id = state.bus.subscribe<Map<String, Record>?> { _, map, _ ->
            map?.let { records.putAll(it) }
            done(map)
        }
        billing.queryProductDetails(ids, id)
    }

    companion object {
        lateinit var billing: BillingManager
    }
}
