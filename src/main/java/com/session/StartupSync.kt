/*
 * Runs strictly in sequence: finished waits for idResolved to return. If idResolved throws,
 * neither the AD_ID mark nor finished happens.
 */
package com.session

/** The start's last leg: the id look-up off the main thread, then the finishing step on it. */
object StartupSync {
    fun start() {
        Dispatcher.executeInBackground {
            StartupCallbacks.idResolved()
            StartupTracker.markStep(StartupStep.AD_ID.ordinal, done = true)
            Dispatcher.runOnMainThread { StartupCallbacks.finished() }
        }
    }
}
