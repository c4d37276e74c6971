/*
 * Schedules blocks; waitUntil takes an interval and a block that returns a Boolean.
 */
package com.session

import kotlin.time.Duration

interface Scheduler {
    fun post(block: () -> Unit)
    fun postDelayed(delay: Duration, block: () -> Unit)
    fun waitUntil(interval: Duration, block: () -> Boolean)
}
