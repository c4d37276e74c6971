package com.session

private val queue: MessageBus = MessageBus()

fun getQueue(): MessageBus {
    return queue
}

fun <T, R> enqueueTask(task: MessageHandler<T, R>) {
    DebugFlags.runOnMainThread { queue.dispatch(task) }
}

fun <R> enqueueCallback(id: Int, callback: (Int, String, R) -> Unit) {

    enqueueTask(CallbackTask(id, callback))
}

fun <T, R> enqueueWithCallback(id: Int, value: T, callback: (Int, String, R) -> Unit) {

    enqueueTask(MessageHandler(id, value, callback))
}

fun enqueueEvent(first: Int, second: Int, third: Int, extra: Any? = null) {
    DebugFlags.runOnMainThread {
        queue.handleRequest(Quadruple(first, second, third, extra))
    }
}

fun dispatch(id: Int, value: Any? = null, immediate: Boolean = false) {
    if (immediate) {
        DebugFlags.runOnMainThread { queue.publish(id, value) }
    } else {
        DebugFlags.postToMain { queue.publish(id, value) }
    }
}

fun enqueueSingle(id: Int) {
    DebugFlags.runOnMainThread { queue.removeIds(id) }
}
