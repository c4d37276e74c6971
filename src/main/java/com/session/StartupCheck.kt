/*
 * compareAndSet lets exactly one caller flip Diagnostics.started; every later call only reports
 * and does not stop the start.
 */
package com.session

/** Checks on the start. */
object StartupCheck {
    // The start runs once per process; a second run is reported.
    fun verifyReady() {
        if (!Diagnostics.started.compareAndSet(false, true)) {
            AppLog.instance.reportError(IllegalStateException("SDK start ran twice"), false)
        }
    }
}
