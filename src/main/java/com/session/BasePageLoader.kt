/*
 * Runs the load and show lifecycle for one ad source. A load request builds a session holder,
 * hands it to the source and starts a 60 second timeout that falls back to a retry. Results come
 * back as events whose ids are AdEventType ordinals offset by baseId, so each loader gets its own
 * id range. Three pieces of state are shared by the handlers: inFlight holds the titles of loads
 * still awaiting a result, callbacks holds the show callbacks by title, and pendingTask keeps a
 * loaded holder for reuse. A show first enqueues a load on typeId and goes on only when that load
 * answers with status 1.
 */
package com.session

import com.session.Decoders.decode
import kotlin.time.DurationUnit
import kotlin.time.toDuration

abstract class BasePageLoader(
    val source: Component,
    private val name: String,
    private val baseId: Int) : Disposable {

    val logger = TaggedLogger(this::class)

    /**
     * Id of the LOAD stage; load results are enqueued on it, which is where a waiting show request
     * receives its holder.
     */
    private val typeId = computeId(AdEventType.LOAD)
    private val secondaryId = computeId(AdEventType.SHOW)
    /**
     * Whoever removes a title first (the loaded handler, the load timeout or a load error) acts on
     * that load, because remove returns true only once per title.
     */
    private val inFlight = LinkedHashSet<String>()
    /**
     * Each entry is removed on finish, show error or show timeout, so a callback is invoked at
     * most once through this map.
     */
    private val callbacks = mutableMapOf<String, CallbackEntry>()

    /**
     * A loaded holder that was not handed out because isEnabled was false, kept for the next load
     * request.
     */
    private var pendingTask: SessionRecordHolder? = null

    /**
     * In debug mode this reports success at once without loading; otherwise it reuses a fresh
     * pending holder or starts a new load.
     */
    fun handleLoad(type: Int, outcome: Outcome, state: ActionState) {
        EventScheduler.flushIfNeeded()
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title},${outcome.success}" }
        if (AppConfig.debugEnabled.value) {
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}" }
            TaskDispatch.enqueueEvent(type, 1, ErrorCode.SUCCESS.ordinal, "")
            return
        }
        val task = pendingTask
        // The success flag decides whether a reused holder is handed out and cleared, and it is
        // also passed into a new holder.
        val shouldClear = outcome.success
        if (task != null && task.isFresh()) {
            // A still valid session is reused; it is handed out only when the caller consumes it
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}" }
            // With success the pending holder is cleared and sent as the payload; without it an
            // empty string is sent and the holder stays pending.
            TaskDispatch.enqueueEvent(type, 1, ErrorCode.SUCCESS.ordinal, if (shouldClear) {
                pendingTask = null
                task
            } else "")
            return
        }
        // A stale pending holder is dropped before the new load replaces it.
        pendingTask = null
        val meta = Session(source.summary, name, source.title)
        val holder = SessionRecordHolder(meta, baseId, shouldClear, 60.0.toDuration(DurationUnit.SECONDS))
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}" }
        // The title is registered before loading starts so the loaded handler and the timeout can
        // both claim it.
        inFlight.add(holder.getTitle())
        EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.sessionInfo, mutableMapOf())
        source.load(holder)
        // This block has already removed the title, so the retry is called with shouldSkip true to
        // skip the second removal.
        DebugFlags.postDelayed(holder.timeout) {
            if (inFlight.remove(holder.getTitle())) {
                logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}" }
                scheduleRetry(holder, "${decode(byteArrayOf(), byteArrayOf())}${holder.timeout.inWholeSeconds}", true)
            }
        }
    }

    /**
     * Passes shouldSkip false, so the retry goes ahead only if the timeout or the loaded handler
     * has not already claimed the title.
     */
    fun handleLoadError(type: Int, payload: Pair<SessionRecordHolder, Throwable>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second.message}" }
        scheduleRetry(session, "${decode(byteArrayOf(), byteArrayOf())}${payload.second.message}", false)
        state.bus.removeIds(type)
    }

    fun handleShown(type: Int, payload: Pair<SessionRecordHolder, AdImpression>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second}" }
        EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), session.sessionInfo, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to session.getOffset(),
            decode(byteArrayOf(), byteArrayOf()) to payload.second.name,
            decode(byteArrayOf(), byteArrayOf()) to payload.second.token
        ))
        // Marks the request as shown so the pending timeout does not fail it
        if (callbacks.containsKey(session.getTitle())) {
            callbacks[session.getTitle()]?.done = true
        }
        // The impression is stored on the holder; handleFinished later reads holder.data for its
        // name and token.
        session.setData(payload.second)
        state.bus.removeIds(type)
    }

    fun handleShowError(type: Int, payload: Pair<SessionRecordHolder, Throwable>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second.message}" }
        EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), session.sessionInfo, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to "${decode(byteArrayOf(), byteArrayOf())}${payload.second.message}",
            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
        ))
        // Removing the entry before invoking with status 0 means the 180 second timeout later
        // finds nothing to fail.
        callbacks.remove(session.getTitle())?.callback?.invoke(0, AppLog.instance.getMessage(ErrorCode.FAILED.ordinal), "")
        state.bus.removeIds(type)
    }

    /**
     * May return null; scheduleRetry then skips the wait, while the PooledAd branch of handleShow
     * dereferences it directly.
     */
    abstract fun session(): AdConfig?

    fun getSecondaryId(): Int = secondaryId

    fun getCallbacks(): Map<String, CallbackEntry> = callbacks

    /**
     * Enqueues a load with a false outcome when the pending holder is no longer fresh, so
     * handleLoad will not hand out or clear a reused holder.
     */
    override fun refresh() {
        val task = pendingTask
        if (task != null && !task.isFresh(true)) {
            TaskDispatch.enqueueTask(MessageHandler<Outcome, Any>(typeId, Outcome(false), null))
        }
    }

    // Lets a subclass take over a show request; returning true stops the default handling
    open fun interceptShow(holder: SessionRecordHolder, info: ShowRequest): Boolean {
        return false
    }

    /**
     * Both DISMISSED and FINISHED route here; the entry is removed on the first call, so a second
     * call reports the event but invokes no callback.
     */
    open fun handleFinished(type: Int, holder: SessionRecordHolder, state: ActionState) {
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}" }
        val result = holder.data
        EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.sessionInfo, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to holder.getOffset(),
            decode(byteArrayOf(), byteArrayOf()) to (result?.name ?: ""),
            decode(byteArrayOf(), byteArrayOf()) to (result?.token ?: ""),
            decode(byteArrayOf(), byteArrayOf()) to holder.describe()
        ))
        callbacks.remove(holder.getTitle())?.callback?.invoke(1, AppLog.instance.getMessage(ErrorCode.SUCCESS.ordinal), "")
        state.bus.removeIds(type)
    }

    /**
     * The holder is stored and published only if its title is still in flight, so a result that
     * arrives after the timeout is ignored apart from the bus cleanup.
     */
    fun handleLoaded(type: Int, payload: Pair<SessionRecordHolder, Any>, state: ActionState) {
        val holder = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}${holder.isEnabled()}" }
        if (inFlight.remove(holder.getTitle())) {
            EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.sessionInfo, mutableMapOf())
            holder.store(payload.second)
            // A holder with isEnabled false becomes pendingTask and the success event carries an
            // empty payload; otherwise the holder itself is the payload.
            if (!holder.isEnabled()) {
                pendingTask = holder
                TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, "")
            } else {
                TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, holder)
            }
        }
        state.bus.removeIds(type)
    }

    /**
     * Debug mode succeeds at once; otherwise a load is enqueued on typeId and the show continues
     * in its callback.
     */
    open fun handleShow(type: Int, info: ShowRequest, state: ActionState) {
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}" }
        if (AppConfig.debugEnabled.value) {
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.title}${decode(byteArrayOf(), byteArrayOf(9))}" }
            info.callback(1, AppLog.instance.getMessage(ErrorCode.SUCCESS.ordinal), "")
            return
        }
        // Retried requests show no progress indicator, and the matching hide in the callback
        // follows the same flag.
        if (!info.retry) AppUtils.showProgress()
        TaskDispatch.enqueueWithCallback(typeId, info) { status: Int, _: String, result: Any? ->
            if (!info.retry) AppUtils.hideProgress()
            if (status != 1) {
                info.callback(0, AppLog.instance.getMessage(ErrorCode.FAILED.ordinal), "")
                return@enqueueWithCallback
            }
            val holder = result as SessionRecordHolder
            if (interceptShow(holder, info)) {
                return@enqueueWithCallback
            }
            // The session record gets the request name before the callback is registered and the
            // show is dispatched.
            holder.sessionRef.value = holder.SessionRecord(info.name)
            callbacks[holder.getTitle()] = CallbackEntry(info.callback, false)
            val content = holder.payload
            // The payload type picks the path: a PooledAd goes to the session's attach, a Label
            // goes to source.bind, and anything else goes to source.show.
            if (content is PooledAd) {
                session()!!.attach(holder, content)
            } else if (content is Label) {
                source.bind(holder, content)
            } else {
                source.show(holder)
            }
            // Starts the 180 second timeout only after the show has been dispatched.
            cancelRequest(holder.getTitle())
        }
    }

    /** The stages of one pipeline: its load request and the events of its ads. */
    fun pipelineStages(): MutableList<PipelineStage<*, *>> = mutableListOf(
            RequestQueue(
                computeId(AdEventType.LOAD),
                ::handleLoad,
            ).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.LOAD_FAILED), ::handleLoadError),
            EventQueue(computeId(AdEventType.LOADED), ::handleLoaded),
            EventQueue(computeId(AdEventType.SHOW), ::handleShow).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.SHOW_FAILED), ::handleShowError),
            EventQueue(computeId(AdEventType.SHOWN), ::handleShown),
            EventQueue(computeId(AdEventType.DISMISSED), ::handleFinished),
            EventQueue(computeId(AdEventType.FINISHED), ::handleFinished),
        )

    /**
     * For example, a baseId of 100 and a flag whose ordinal is 3 give id 103.
     */
    fun computeId(flag: AdEventType): Int {
        return flag.ordinal + baseId
    }

    /**
     * Reports the error, then subscribes a one-time handler that either submits the retried
     * content or enqueues a failure on typeId.
     */
    private fun scheduleRetry(task: SessionRecordHolder, error: String, shouldSkip: Boolean) {
        EventReporter2.instance.sendEvent(decode(byteArrayOf(), byteArrayOf()), task.sessionInfo, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf(9)) to error,
            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
        ))
        // On the timeout path the title was already removed, so shouldSkip bypasses the claim; on
        // the error path the claim must succeed here.
        if (shouldSkip || inFlight.remove(task.getTitle())) {
            val callbackId = TaskDispatch.getQueue().subscribe { _: Int, content: PooledAd?, _: StateWrapper ->
                if (content != null) {
                    session()!!.submit(content, task)
                    // Mirrors handleLoaded: a holder with isEnabled false is kept pending,
                    // otherwise it is sent as the payload.
                    if (!task.isEnabled()) {
                        pendingTask = task
                        TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, "")
                    } else {
                        TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, task)
                    }
                } else {
                    TaskDispatch.enqueueEvent(typeId, 0, ErrorCode.FAILED.ordinal)
                }
            }
            // The retry is delivered one minute after the session was created
            if (session() != null) {
                // The wait is 60000 minus the holder's age; a holder created 15000 ms ago waits
                // 45000 ms.
                session()!!.waitForSlot(60_000 - (System.currentTimeMillis() - task.startTime), callbackId)
            } else {
                // With no session there is nothing to wait for, so null is dispatched to the
                // subscription at once.
                TaskDispatch.dispatch(callbackId, null, true)
            }
        }
    }

    // Fails the request's callback if the show is not confirmed within 180 seconds
    private fun cancelRequest(requestId: String) {
        DebugFlags.postDelayed(180.0.toDuration(DurationUnit.SECONDS)) {
            // The comparison with false holds only when the entry exists and is not done; a
            // missing entry gives null and nothing happens.
            if (callbacks[requestId]?.done == false) {
                AppConfig.cache.send(
                    decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        decode(byteArrayOf(), byteArrayOf(9)) to EventScheduler.eventCodeOf(source.summary),
                        decode(byteArrayOf(), byteArrayOf()) to source.title,
                        decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf()),
                        decode(byteArrayOf(), byteArrayOf()) to mapOf(
                            decode(byteArrayOf(), byteArrayOf()) to requestId,
                            decode(byteArrayOf(), byteArrayOf()) to name,
                            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
                        )
                    )
                )
                // The entry is removed as it is invoked with status 0 and the TIMED_OUT message,
                // so finish or show error cannot invoke it again.
                callbacks.remove(requestId)?.callback?.invoke(0, AppLog.instance.getMessage(ErrorCode.TIMED_OUT.ordinal), "")
            }
        }
    }

    /**
     * Its success flag controls whether handleLoad hands out and clears a reused holder.
     */
    open class Outcome(val success: Boolean)

    /**
     * A show request always counts as a successful outcome; retry suppresses the progress
     * indicator.
     */
    open class ShowRequest(val name: String, var callback: Function3<Int, String, String, Unit>,
                       val retry: Boolean = false) : Outcome(true)

    /**
     * The done flag is set when the show is confirmed and keeps the 180 second timeout from
     * failing the callback.
     */
    data class CallbackEntry(val callback: Function3<Int, String, String, Unit>, var done: Boolean)
}
