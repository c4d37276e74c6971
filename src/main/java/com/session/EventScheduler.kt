/*
 * Hands out numeric and unique ids, keeps the ad pools, and turns callers' requests into bus
 * traffic. Ad shows and loads go to the event types that AdFlows relays to the pipelines. Snapshot
 * saves and loads are served by this object's own stages, which work through SnapshotSaver and
 * answer through a subscribed result id. The object registers itself with the bus on the main
 * thread when it is first touched.
 */
package com.session

import com.session.BasePageLoader.Outcome
import com.session.BasePageLoader.ShowRequest
import java.io.File
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/** Ids and pools of the ad pipelines, and the union-id requests: ad shows and preloads, cloud save and load. */
object EventScheduler : SinkProvider {
    /**
     * nextId hands out 1000, then 1001 and so on.
     */
    private var lastId = 1000
    private val pools = mutableListOf<Retryable>()
    private var flushing = false

    init {
        // Registration is posted, so these stages exist only after the main thread has run it.
        Dispatcher.runOnMainThread { Responder.getQueue().registerModule(this) }
    }

    fun nextId(): Int = lastId++

    fun configs(): MutableList<Retryable> = pools

    fun currentLimit(): Int = pools.size

    /** Starts, once, the periodic reload of the pools' stale waiting requests. */
    fun flushIfNeeded() {
        // The flag makes the 60-second reload start once, however often this is called; each tick
        // posts the retry of every pool to the main thread.
        if (flushing) return
        flushing = true
        Dispatcher.scheduleRepeat(60.seconds) { Dispatcher.postToMain { pools.forEach { it.retryWaiting() } }; true }
    }

    @JvmStatic
    fun nextUniqueId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun eventCodeOf(network: String?): String = network.orEmpty().lowercase()

    fun enqueue(request: ShowRequest) = Responder.dispatch(EventType.AD_REWARDED_SHOW.ordinal, request)

    fun submit(request: ShowRequest) = Responder.dispatch(EventType.AD_INTERSTITIAL_SHOW.ordinal, request)

    /**
     * The request's name is the data that gets saved, and the callback receives the code and
     * message with empty text.
     */
    fun dispatch(request: ShowRequest) =
        Responder.enqueueWithCallback(EventType.SNAPSHOT_SAVE.ordinal, request.name) { code: Int, message: String, _: Any? ->
            request.callback(code, message, "")
        }

    fun enqueueOutcome(outcome: Outcome, callback: (Int, String, String) -> Unit) = request(EventType.AD_REWARDED_LOAD, outcome, callback)

    fun cancelRequest(outcome: Outcome, callback: (Int, String, String) -> Unit) = request(EventType.AD_INTERSTITIAL_LOAD, outcome, callback)

    fun dispatchOutcome(outcome: Outcome, callback: (Int, String, String) -> Unit) = request(EventType.SNAPSHOT_LOAD, outcome, callback)

    // Sends the outcome to the type's stage; the answer's data reaches the caller as text, "" when there is none
    private fun request(type: EventType, outcome: Outcome, callback: (Int, String, String) -> Unit) =
        Responder.enqueueWithCallback(type.ordinal, outcome) { code: Int, message: String, data: Any? ->
            callback(code, message, data as? String ?: "")
        }

    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        RequestQueue(EventType.SNAPSHOT_SAVE.ordinal, ::save),
        RequestQueue(EventType.SNAPSHOT_LOAD.ordinal, ::load),
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    /** Writes the data to a file and saves it as the Saved Game. */
    private fun save(id: Int, data: String, state: StateWrapper) {
        // SnapshotSaver is given the file's path, and the file is deleted when the result arrives,
        // whether or not the save succeeded.
        val file = File.createTempFile(UUID.randomUUID().toString(), "")
        file.writeText(data)
        // A null error answers 1 with SUCCESS; any error answers 0 with FAILED; both answers carry
        // empty data.
        val resultId = state.bus.subscribe { _: Int, error: Throwable?, _: StateWrapper ->
            file.delete()
            if (error == null) Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal, "")
            else Responder.enqueueEvent(id, 0, ErrorCode.FAILED.ordinal, "")
        }
        SnapshotSaver().saveSnapshot(file.absolutePath, resultId)
    }

    /** Loads the Saved Game's content. */
    private fun load(id: Int, outcome: Outcome, state: StateWrapper) {
        // Content that is present answers SUCCESS along with the content; null content answers
        // FAILED whatever the error is.
        val resultId = state.bus.subscribe { _: Int, result: Pair<String?, Throwable?>, _: StateWrapper ->
            if (result.first != null) Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal, result.first)
            else Responder.enqueueEvent(id, 0, ErrorCode.FAILED.ordinal, "")
        }
        SnapshotSaver().loadSnapshot(resultId)
    }
}
