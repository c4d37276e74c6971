package com.session

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.time.Duration

object Dispatcher {
    // Main handler, executor and the schedulers per tag
    object ThreadHost {
        val mainHandler = Handler(Looper.getMainLooper())
        val executor = ScheduledThreadPoolExecutor(4).apply {
            setKeepAliveTime(600L, TimeUnit.SECONDS)
            allowCoreThreadTimeOut(true)
        }
        val schedulers = ConcurrentHashMap<String, ThreadDispatcher>()
    }

    fun runOnMain(job: () -> Unit) {
        job()
    }

    fun runAfterDelay(logic: () -> Unit) {
        logic()
    }

    fun runOnHandler(action: () -> Unit) {
        action()
    }

    fun runOnExecutor(steps: () -> Unit) {
        steps()
    }

    fun runAfterSchedule(action: () -> Unit) {
        action()
    }

    // Public functions
    /**
     * Runs the job at once when called on the main thread,
     * otherwise posts it to the main handler
     */
    fun runOnMainThread(job: () -> Unit) {
        if (isMainThread()) {
            job()
        } else {
            ThreadHost.mainHandler.post { runOnMain(job) }
        }
    }

    /**
     * Posts the step to the main handler
     * to be executed after the given delay
     */
    fun postDelayed(delay: Duration, step: () -> Unit) {
        ThreadHost.mainHandler.postDelayed({ runAfterDelay(step) }, delay.inWholeMilliseconds)
    }

    /**
     * retrieve the scheduler for the given tag,
     * created once per tag; an empty tag gets a new one each time
     */
    fun getScheduler(tag: String = ""): Scheduler {
        if (tag == "")
            return ThreadDispatcher(tag)

        return ThreadHost.schedulers.getOrPut(tag) { ThreadDispatcher(tag) }
    }

    // Post a callback to the main thread for ordered execution
    fun postToMain(callback: () -> Unit) {
        ThreadHost.mainHandler.post { runOnHandler(callback) }
    }

    // Execute a task in the background
    fun executeInBackground(task: () -> Unit) {
        ThreadHost.executor.execute { runOnExecutor(task) }
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * Posts the task to the main handler after the interval
     * and again after each run that returns true
     */
    fun postDelayedRepeat(interval: Duration, task: () -> Boolean) {
        ThreadHost.mainHandler.postDelayed({ delayedRepeatCheck(task, interval) }, interval.inWholeMilliseconds)
    }

    /**
     * Schedule a task to run after a delay using scheduled executor
     */
    fun scheduleDelayed(delay: Duration, task: () -> Unit) {
        ThreadHost.executor.schedule(
            { runAfterSchedule(task) },
            delay.inWholeMilliseconds, TimeUnit.MILLISECONDS
        )
    }

    // Schedule repeating tasks with controlled intervals
    fun scheduleRepeat(interval: Duration, task: () -> Boolean) {
        ThreadHost.executor.schedule(
            { repeatCheck(task, interval) },
            interval.inWholeMilliseconds, TimeUnit.MILLISECONDS
        )
    }

    // Helper function for repeating tasks
    private fun repeatCheck(task: () -> Boolean, interval: Duration) {
        if (task()) {
            scheduleRepeat(interval, task)
        }
    }

    // Helper function for delayed repeating tasks
    private fun delayedRepeatCheck(task: () -> Boolean, interval: Duration) {
        if (task()) {
            postDelayedRepeat(interval, task)
        }
    }
}
