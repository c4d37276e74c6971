package com.session

class TaskScheduler private constructor() : Scheduler {

    override fun postDelayed2(delayMillis: Long, block : () -> Unit) {
        WorkQueue.runDelayed(delayMillis, block)
    }

    override fun post2(block: () -> Unit) {
        WorkQueue.execute(block)
    }

    override fun waitUntil(intervalMillis: Long, condition: () -> Boolean) {
        WorkQueue.runPeriodically(intervalMillis, condition)
    }

    companion object {
        @JvmStatic
        fun getInstance() = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE = TaskScheduler()
    }
}
