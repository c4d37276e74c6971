/*
 * Walks a batch once, recording and finishing each worker and collecting the owned ids, then
 * answers with that list and broadcasts the same list.
 */
package com.session

/**
 * Takes billing's batches (EventType.D): each paid purchase is marked owned, recorded and finished
 * (consumed or acknowledged); the batch's request is answered with the owned product ids, which also go out as EventType.G.
 */
class SyncManager internal constructor(private val fetcher: PageFetcher) {

    /**
     * splitByState puts state 0 first and every other state, unknown ids included, second; e.g.
     * sub=0, gem=1 and an unknown x give ([sub], [gem, x]).
     */
    val nameRegistry = RegistryStore

    class SyncBatch(val requestId: Int?, val items: List<BaseWorker>)

    /** Splits product ids into (subscriptions, in-app products). */
    fun splitByState(products: List<String>): Pair<List<String>, List<String>> =
        products.partition { nameRegistry.stateOf(it) == 0 }

    fun sync(batch: SyncBatch) {
        val owned = mutableListOf<String>()
        for (worker in batch.items) {
            // A worker whose start(null) returns true is skipped: it is not recorded, not finished
            // and not counted as owned.
            if (worker.start(null)) continue
            // Only a purchase billing handed over marks a product owned
            if (worker is PurchaseConsumer) owned.add(worker.firstProductId)
            val record = RequestDispatcher.SyncResult(worker.id, false, 1, worker.endpoint, worker.key, 1, null, false, worker.label)
            fetcher.enqueue(worker, record, true)
            worker.finish(true)
        }
        batch.requestId?.let { Responder.enqueueEvent(it, 1, ErrorCode.SUCCESS.ordinal, owned) }
        // G goes out for every batch, including one with an empty list.
        Responder.dispatch(EventType.G.ordinal, owned)
    }
}
