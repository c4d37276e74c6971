/*
 * Each enqueue, dispatch and removal method reaches the one shared MessageBus only inside a
 * Dispatcher call, never directly on the caller's thread. getQueue alone hands the bus out
 * directly.
 */
package com.session

object Responder {
private val queue: MessageBus = MessageBus()

fun getQueue(): MessageBus {
    return queue
}

fun <T, R> enqueueTask(task: MessageHandler<T, R>) {
    Dispatcher.runOnMainThread { queue.dispatch(task) }
}

/**
 * The callback is cast to take a nullable result so it fits MessageHandler, and Unit is passed as
 * the value.
 */
fun <R> enqueueCallback(id: Int, callback: (Int, String, R) -> Unit) {

    enqueueTask(MessageHandler(id, Unit, callback as (Int, String, R?) -> Unit))
}

fun <T, R> enqueueWithCallback(id: Int, value: T, callback: (Int, String, R) -> Unit) {

    enqueueTask(MessageHandler(id, value, callback as (Int, String, R?) -> Unit))
}

fun enqueueEvent(first: Int, second: Int, third: Int, extra: Any? = null) {
    Dispatcher.runOnMainThread {
        queue.handleRequest(Quadruple(first, second, third, extra))
    }
}

/**
 * When immediate is true the publish goes through runOnMainThread. Otherwise it goes through
 * postToMain.
 */
fun dispatch(id: Int, value: Any? = null, immediate: Boolean = false) {
    if (immediate) {
        Dispatcher.runOnMainThread { queue.publish(id, value) }
    } else {
        Dispatcher.postToMain { queue.publish(id, value) }
    }
}

fun enqueueSingle(id: Int) {
    Dispatcher.runOnMainThread { queue.removeIds(id) }
}
}
