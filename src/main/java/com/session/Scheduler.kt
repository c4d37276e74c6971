package com.session

import kotlin.time.Duration

interface Scheduler {
    fun post2(block: () -> Unit)
    fun postDelayed2(delay: Duration, block: () -> Unit)
    fun waitUntil(interval: Duration, block: () -> Boolean)
}
