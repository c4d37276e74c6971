package com.session

import io.github.aakira.napier.Napier
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.atomicfu.atomic

/**
 * Manages the lifecycle of pending requests (Workers).
 * Handles:
 * - Deduplication: Merging concurrent requests for the same key.
 * - Caching: Checking the local DB before a request is handed on.
 */
internal class PageFetcher(private val environment: PurchaseStore) {
    // Background sync of stored request records
    private val syncer = BatchSyncer(environment.store, environment.session)

    // In-flight requests (Memory only)
    private val pending = mutableMapOf<String, BaseWorker>()
    // Request groups keyed by base key and worker name
    private val groups = mutableMapOf<String, RequestGroup>()

    /**
     * Submits a request to the pipeline
     */
    fun enqueue(worker: BaseWorker, task: RequestDispatcher.SyncResult, refresh: Boolean = false) {
        // Just record if it's a refresh/sync operation
        if (refresh) {
            recordRequest(worker, task)
            return
        }

        // Compute dedupe key
        val baseKey = task.key
        val clientCallback = Responder.getQueue().subscribe<String?> register@{ _, result, _ ->
            if (result == null) return@register
            if (!worker.isIdle) {
                if (worker.isLabeled) {
                    val label = worker.label
                    Napier.i {
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + worker +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + result +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + label
                    }
                    // Finish the worker when the stored value is not below its label
                    if (label.isNotEmpty() && result >= label) {
                        worker.finish(false)
                        return@register
                    }
                }
                val group = groups.getOrPut("$baseKey^${worker.name}") { RequestGroup() }
                if (!group.offer(worker, task)) return@register
            }
            pending[task.message] = worker
            recordRequest(worker, task)
        }

        val api = environment.session
        environment.store.post {
            if (worker.isIdle) {
                // Check persistent cache (DB).
                // A non-null, non-empty result implies a valid cached entry.
                val query = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                val key = api.queryMap(query, task.message)
                if (!key.isNullOrEmpty()) {
                    // We found a valid database entry
                    worker.finish(false)
                    AppLog.instance.reportError(
                        LogEntry(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.message
                        ), false
                    )
                    Responder.dispatch(clientCallback, null)
                } else {
                    // No valid cache entry found, continue to background task
                    Responder.dispatch(clientCallback, "")
                }
            } else {
                // Look up the stored value for this key and worker
                val hash = KeyBuilder.instance.joinKeys(baseKey, worker.name)
                val shared = KeyValueStore.getInstance().getString(hash)
                Responder.dispatch(clientCallback, shared ?: "")
            }
        }
    }

    /**
     * Merges concurrent requests that share a key.
     * The first request becomes the leader. Later requests go to 'waiting' or 'queued'
     * depending on their label; when the leader is cancelled, 'waiting' is disposed
     * and the 'candidate' from 'queued' is promoted to run.
     */
    private class RequestGroup {
        var leader: BaseWorker? = null
        var waiting = mutableMapOf<String, BaseWorker>()
        var candidate: Pair<BaseWorker, RequestDispatcher.SyncResult>? = null
        var queued = mutableMapOf<String, BaseWorker>()

        /**
         * Attempts to offer a new request to the group.
         * Execution Rules:
         * - No leader yet -> becomes the leader, return true.
         * - New request label non-empty and not above the leader label -> Add to waiting.
         * - Otherwise -> Add to queued, possibly as the candidate.
         */
        fun offer(worker: BaseWorker, task: RequestDispatcher.SyncResult): Boolean {
            val label = leader?.label ?: return true.also { leader = worker }
            return if (worker.label.isNotEmpty() && label >= worker.label) {
                waiting[worker.id] = worker
                false
            } else {
                queued[worker.id] = worker
                val next = candidate
                if (next == null || next.first.label < worker.label || worker.label.isEmpty())
                    candidate = worker to task
                false
            }
        }

        /**
         * Switches the active leader to the queued candidate.
         * Disposes all pending requests in the current waiting list.
         */
        fun promote(): Pair<BaseWorker, RequestDispatcher.SyncResult>? {
            waiting.forEach { (_, worker) -> worker.finish(false) }
            val ready = candidate ?: return null
            // The candidate takes the lead when it is enqueued again
            leader = null
            candidate = null
            queued.remove(ready.first.id)
            waiting = queued
            queued = mutableMapOf()
            return ready
        }
    }

    /**
     * Deletes and uploads stored request records in the background.
     */
    private class BatchSyncer(private val executor: Scheduler, private val store: Database) {
        private val flusher = RetryScheduler(10.0.toDuration(DurationUnit.SECONDS), executor, ::syncPending)

        fun start() = flusher.start()

        fun scheduleDelete(message: String) {
            executor.post {
                store.execute(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    message
                )
                uploadAll(listOf(message),false)
            }
        }

        private fun syncPending(): DrainResult {
            val log = store.query(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ) ?: return DrainResult.FAILED
            if (log.isEmpty()) return DrainResult.EMPTY

            val messages = log.mapNotNull {
                it[StringDecoder.decode(byteArrayOf(), byteArrayOf(9))]?.toString()
            }
            LOG.logInfo {
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + messages.size
            }
            if (messages.isNotEmpty()) {
                uploadAll(messages, true)
                return DrainResult.SENT
            } else return DrainResult.EMPTY
        }

        private fun uploadAll(messages: List<String>, report: Boolean) {
            val total = atomic(messages.size)
            messages.forEach { message ->
                EventReporter.reportSession(
                    RequestParams(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        Diagnostics.formatTag(
                            message, StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
                        )
                    ),
                    mapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to message
                    ),
                    flags = 4
                ) { error, _, params ->
                    val dial = total.decrementAndGet() == 0
                    if (error == null) {
                        store.execute(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                            params[StringDecoder.decode(byteArrayOf(), byteArrayOf())]
                        )
                    }

                    if (dial)
                        if (report) {
                            flusher.schedule(flusher.retryDelay)
                        } else {
                            flusher.start(flusher.retryDelay)
                        }
                }
            }
        }
    }

    fun start() {
        LOG.logInfo {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        syncer.start()
    }

    fun cancel(message: String) {
        val worker = pending.remove(message)
        if (worker != null) {
            worker.finish(true)
            if (!worker.isIdle) {
                val key = "${worker.key}^${worker.name}"
                val group = groups[key]
                val record = group?.promote()
                if (record == null) {
                    groups.remove(key)
                } else {
                    Dispatcher.postToMain { enqueue(record.first, record.second, false) }
                }
            }
        }
        if (!message.startsWith(
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            )
        ) syncer.scheduleDelete(message)
    }

    private fun recordRequest(worker: BaseWorker, task: RequestDispatcher.SyncResult) {
        val record = DetailRecord(
            task.message, task.url.orEmpty(), worker.name, task.code,
            task.fromCache,
            task.expiry ?: 0
        )
        LOG.logInfo {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + record
        }
        Dispatcher.postToMain {
            Diagnostics.errorHandler.value?.invoke(
                1,
                AppLog.instance.getMessage(ErrorCode.REQUEST_RECORD.ordinal),
                record
            )
        }
    }

    companion object {
        private val LOG = Logger(PageFetcher::class)
    }
}
