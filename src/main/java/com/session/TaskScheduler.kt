/*
 * Singleton Scheduler that hands delayed, background and repeated work to Dispatcher. The nested
 * Holder object creates the single instance when getInstance is first called.
 */
package com.session

import kotlin.time.Duration

class TaskScheduler private constructor() : Scheduler {

    override fun postDelayed(delayMillis: Duration, block : () -> Unit) {
        Dispatcher.scheduleDelayed(delayMillis, block)
    }

    override fun post(block: () -> Unit) {
        Dispatcher.executeInBackground(block)
    }

    override fun waitUntil(intervalMillis: Duration, condition: () -> Boolean) {
        Dispatcher.scheduleRepeat(intervalMillis, condition)
    }

    companion object {
        @JvmStatic
        fun getInstance() = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE = TaskScheduler()
    }
}
