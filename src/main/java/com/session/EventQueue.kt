package com.session

/**
 * Simple event queue base class that queues Pair<Int, T?> events and dispatches them to the handler.
 */
open class EventQueue<T>(
    maxParallelism: Int,
    handler: (Int, T, Completion) -> Unit
) : PipelineStage<T, Pair<Int, T?>>(maxParallelism, handler) {

    companion object {
        private val logger = TaggedLogger(EventQueue::class)
    }

    override fun handle(event: Pair<Int, T?>, completion: Completion) {
        // Always deliver the incoming event once.
        invokeSafely(event, completion)

        // If caller has push()'d additional events, process them as well.
        if (queue.isNotEmpty()) {
            for (queuedEvent in queue) {
                invokeSafely(queuedEvent, completion)
            }
            queue.clear()
        }
    }

    open fun invokeSafely(event: Pair<Int, T?>, completion: Completion) {
        try {
            handler(event.first, event.second as T, completion)
        } catch (throwable: Throwable) {
            logger.logError(throwable) { EncodedStrings.decode(byteArrayOf(), byteArrayOf()) + event.first }
            AppLog.instance.reportError(throwable, false)
        }
    }

    override fun process(completion: Completion) {
        handle(queue.removeFirst(), completion)
    }
}
