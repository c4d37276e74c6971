/*
 * Runs requests one at a time per id: dispatch marks a request as current and runs the handler,
 * and next completes it with the bus's result and hands back the next waiting request.
 */
package com.session

/** Runs the requests for one id one at a time; the handler's answer on the bus completes the running one. */
open class RequestQueue<T>(id: Int, handler: (Int, T, StateWrapper) -> Unit) :
    PipelineStage<T, MessageHandler<*, *>>(id, handler) {

    private var current: MessageHandler<*, *>? = null

    fun isBusy() = current != null

    fun canRun(active: Set<Int>) = matchesTags(active)

    open fun dispatch(request: MessageHandler<*, *>, state: StateWrapper) {
        current = request
        try {
            handler(limit, request.value as T, state)
        } catch (e: Throwable) {
            // A handler that throws frees the queue and answers the request at once with code 0
            // and EXCEPTION, so no later result reaches that request.
            current = null
            AppLog.instance.reportError(e, false)
            request.dispatch(Quadruple(limit, 0, ErrorCode.EXCEPTION.ordinal))
        }
    }

    /** Hands the result to the running request and returns the next waiting one. */
    open fun next(result: Quadruple, bus: MessageBus): MessageHandler<*, *>? {
        current?.receiver()?.invoke(result)
        current = null
        // The returned request is already off the queue but not yet started; the caller must pass
        // it to dispatch.
        return queue.removeFirstOrNull()
    }

    override fun handle(t2: MessageHandler<*, *>, stateWrapper: StateWrapper) = dispatch(t2, stateWrapper)

    override fun process(stateWrapper: StateWrapper) {
        if (!isBusy()) dispatch(queue.removeFirst(), stateWrapper)
    }
}
