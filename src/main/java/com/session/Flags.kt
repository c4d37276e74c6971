/*
 * Counts overlapping busy stages, clamped at zero, so the progress dialog hides only when the last
 * one finishes; true, true, false leaves it shown.
 */
package com.session

/** Shows the loading dialog while any flagged stage is running. */
object Flags {
    private var running = 0

    fun update(busy: Boolean) {
        running = maxOf(0, running + if (busy) 1 else -1)
        if (running > 0) AppUtils.showProgress() else AppUtils.hideProgress()
    }
}
