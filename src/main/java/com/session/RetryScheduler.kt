/*
 * Drains work in repeated steps on a Scheduler, with an atomic started flag keeping a single chain
 * running at a time. Each step polls stateProvider: EMPTY clears the flag so start can begin
 * again, FAILED posts another step after retryDelay, and other results post nothing.
 */
package com.session

import kotlin.time.Duration
import kotlinx.atomicfu.atomic

open class RetryScheduler(
    val retryDelay: Duration,
    private val scheduler: Scheduler,
    private val stateProvider: () -> DrainResult
) {

    private val started = atomic(false)

    fun start(delay: Duration? = null) {
        if (started.compareAndSet(false, true)) {
            schedule(delay)
        }
    }

    private fun runStep() {
        val state = stateProvider()
        if (state == DrainResult.EMPTY) {
            // STOP cleanly
            started.value = false
        } else if (state == DrainResult.FAILED) {
            // Re-run later
            scheduler.postDelayed(retryDelay) { runStep() }
        }
    }

    fun schedule(delay: Duration? = null) {
        if (delay == null)
            scheduler.post { runStep() }
        else
            scheduler.postDelayed(delay) { runStep() }
    }
}
