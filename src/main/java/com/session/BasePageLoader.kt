package com.session

import com.session.Decoders.decode
import kotlin.jvm.functions.Function3
import kotlin.time.DurationUnit
import kotlin.time.toDuration

abstract class BasePageLoader(
    val source: Component,
    private val name: String,
    private val maxAttempts: Int) : Disposable {

    val logger = TaggedLogger(this::class)

    private val typeId = computeId(Diagnostics.FLAG_USER)
    private val secondaryId = computeId(Diagnostics.FLAG_NETWORK)
    private val inFlight = LinkedHashSet<String>()
    private val callbacks = mutableMapOf<String, CallbackEntry>()

    private var pendingTask: SessionRecordHolder? = null

    fun handleLoad(type: Int, outcome: Outcome, state: ActionState) {
        ProviderLinkHelper.ensureReady()
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()},${outcome.success}" }
        if (AppConfig.skipLoading) {
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}" }
            TaskDispatch.enqueueEvent(type, 1, ErrorCode.SUCCESS.ordinal, "")
            return
        }
        val task = pendingTask
        val shouldClear = outcome.success
        if (task != null && task.isFresh()) {
            // A still valid session is reused; it is handed out only when the caller consumes it
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}" }
            TaskDispatch.enqueueEvent(type, 1, ErrorCode.SUCCESS.ordinal, if (shouldClear) {
                pendingTask = null
                task
            } else "")
            return
        }
        pendingTask = null
        val meta = SessionInfo2(source.providerId(), name, source.placement())
        val holder = SessionRecordHolder(meta, maxAttempts, shouldClear, 60.0.toDuration(DurationUnit.SECONDS))
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}" }
        inFlight.add(holder.sessionId())
        EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.info, mutableMapOf())
        source.load(holder)
        DebugFlags.dispatchDelayed(holder.timeout) {
            if (inFlight.remove(holder.sessionId())) {
                logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}" }
                scheduleRetry(holder, "${decode(byteArrayOf(), byteArrayOf())}${holder.timeout.inWholeSeconds}", true)
            }
        }
    }

    fun handleLoadError(type: Int, payload: Pair<SessionRecordHolder, Throwable>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second.message}" }
        scheduleRetry(session, "${decode(byteArrayOf(), byteArrayOf())}${payload.second.message}", false)
        state.queue.complete(intArrayOf(type))
    }

    fun handleShown(type: Int, payload: Pair<SessionRecordHolder, LoadResult>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second}" }
        EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), session.info, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to session.descriptor().label(),
            decode(byteArrayOf(), byteArrayOf()) to payload.second.code,
            decode(byteArrayOf(), byteArrayOf()) to payload.second.message
        ))
        // Marks the request as shown so the pending timeout does not fail it
        if (callbacks.containsKey(session.sessionId())) {
            callbacks[session.sessionId()]?.done = true
        }
        session.markShown(payload.second)
        state.queue.complete(intArrayOf(type))
    }

    fun handleShowError(type: Int, payload: Pair<SessionRecordHolder, Throwable>, state: ActionState) {
        val session = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}${payload.second.message}" }
        EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), session.info, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to "${decode(byteArrayOf(), byteArrayOf())}${payload.second.message}",
            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
        ))
        callbacks.remove(session.sessionId())?.callback?.invoke(0, ResourceLookup.messageFor(ErrorCode.FAILED), "")
        state.queue.complete(intArrayOf(type))
    }

    abstract fun session(): Session?

    fun getSecondaryId(): Int = secondaryId

    fun getCallbacks(): Map<String, CallbackEntry> = callbacks

    override fun refresh() {
        val task = pendingTask
        if (task != null && !task.isFresh(true)) {
            TaskDispatch.enqueueTask(ActionRequest(typeId, Outcome(false), null))
        }
    }

    // Lets a subclass take over a show request; returning true stops the default handling
    open fun interceptShow(holder: SessionRecordHolder, info: Request2): Boolean {
        return false
    }

    open fun handleFinished(type: Int, holder: SessionRecordHolder, state: ActionState) {
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}" }
        val result = holder.lastResult()
        EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.info, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf()) to holder.descriptor().label(),
            decode(byteArrayOf(), byteArrayOf()) to (result?.code ?: ""),
            decode(byteArrayOf(), byteArrayOf()) to (result?.message ?: ""),
            decode(byteArrayOf(), byteArrayOf()) to holder.describe()
        ))
        callbacks.remove(holder.sessionId())?.callback?.invoke(1, ResourceLookup.messageFor(ErrorCode.SUCCESS), "")
        state.queue.complete(intArrayOf(type))
    }

    fun handleLoaded(type: Int, payload: Pair<SessionRecordHolder, Any>, state: ActionState) {
        val holder = payload.first
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}${holder.consumeOnLoad}" }
        if (inFlight.remove(holder.sessionId())) {
            EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), holder.info, mutableMapOf())
            holder.onLoaded(payload.second)
            if (!holder.consumeOnLoad) {
                pendingTask = holder
                TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, "")
            } else {
                TaskDispatch.enqueueEvent(typeId, 1, ErrorCode.SUCCESS.ordinal, holder)
            }
        }
        state.queue.complete(intArrayOf(type))
    }

    open fun handleShow(type: Int, info: Request2, state: ActionState) {
        logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}" }
        if (AppConfig.skipLoading) {
            logger.logDebug { "${decode(byteArrayOf(), byteArrayOf())}${source.placement()}${decode(byteArrayOf(), byteArrayOf(9))}" }
            info.callback(1, ResourceLookup.messageFor(ErrorCode.SUCCESS), "")
            return
        }
        if (!info.retry) AppUtils.showProgress()
        TaskDispatch.enqueue(typeId, info) { status, _, result ->
            if (!info.retry) AppUtils.hideProgress()
            if (status != 1) {
                info.callback(0, ResourceLookup.messageFor(ErrorCode.FAILED), "")
                return@enqueue
            }
            val holder = result as SessionRecordHolder
            if (interceptShow(holder, info)) {
                return@enqueue
            }
            holder.presentation.value = holder.Presentation(info.name)
            callbacks[holder.sessionId()] = CallbackEntry(info.callback, false)
            val content = holder.content()
            if (content is SessionContent) {
                session()!!.present(holder, content)
            } else if (content is ComponentContent) {
                source.display(holder, content)
            } else {
                source.displayDefault(holder)
            }
            cancelRequest(holder.sessionId())
        }
    }

    fun computeId(flag: Diagnostics): Int {
        return flag.ordinal + maxAttempts
    }

    private fun scheduleRetry(task: SessionRecordHolder, error: String, shouldSkip: Boolean) {
        EventReporter2.sendEvent(decode(byteArrayOf(), byteArrayOf()), task.info, mutableMapOf(
            decode(byteArrayOf(), byteArrayOf(9)) to error,
            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
        ))
        if (shouldSkip || inFlight.remove(task.sessionId())) {
            val callbackId = TaskDispatch.instance.enqueueCallback { _, content, _ ->
                if (content != null) {
                    session()!!.handleRetry(content, task)
                    if (!task.consumeOnLoad) {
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
                session()!!.scheduleDelayed(60_000 - (System.currentTimeMillis() - task.createdAt), callbackId)
            } else {
                TaskDispatch.dispatch(callbackId, null, true)
            }
        }
    }

    // Fails the request's callback if the show is not confirmed within 180 seconds
    private fun cancelRequest(requestId: String) {
        DebugFlags.dispatchDelayed(180.0.toDuration(DurationUnit.SECONDS)) {
            if (callbacks[requestId]?.done == false) {
                AppConfig.analytics().track(
                    decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        decode(byteArrayOf(), byteArrayOf(9)) to ProviderLinkHelper.normalize(source.providerId()),
                        decode(byteArrayOf(), byteArrayOf()) to source.placement(),
                        decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf()),
                        decode(byteArrayOf(), byteArrayOf()) to mapOf(
                            decode(byteArrayOf(), byteArrayOf()) to requestId,
                            decode(byteArrayOf(), byteArrayOf()) to name,
                            decode(byteArrayOf(), byteArrayOf()) to decode(byteArrayOf(), byteArrayOf())
                        )
                    )
                )
                callbacks.remove(requestId)?.callback?.invoke(0, ResourceLookup.messageFor(ErrorCode.TIMED_OUT), "")
            }
        }
    }

    open class Outcome(val success: Boolean)

    open class Request2(val name: String, var callback: Function3<Int, String, String, Unit>,
                       val retry: Boolean = false) : Outcome(true)

    data class CallbackEntry(val callback: Function3<Int, String, String, Unit>, var done: Boolean)
}
