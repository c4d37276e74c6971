/*
 * Elapsed time is wall-clock time since Diagnostics.startTimeMillis, e.g. 450 ms when the start
 * was at 1000 and now is 1450. A step index outside StartupStep throws.
 */
package com.session

import io.github.aakira.napier.Napier

/** Logs when each step of the start is done, counted from the process start. */
object StartupTracker {
    fun markStep(step: Int, done: Boolean) {
        val elapsed = System.currentTimeMillis() - Diagnostics.startTimeMillis
        Napier.d { "${StartupStep.entries[step]} done=$done after $elapsed ms" }
    }
}
