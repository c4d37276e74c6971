package com.session

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object RetryHelper {
    @JvmStatic
    /**
     * Helper to auto-retry a block.
     * @param block A block to invoke once the awaited state is set.
     * @param onFailure A block to invoke if the state is still not set after all attempts.
     * @param attempts Number of checks, every 3 seconds, before failing.
     */
    fun retryWithDelay(block: () -> Unit, onFailure: (() -> Unit)? = null, attempts: Int = 3) {
        var attempt = attempts
        if (Responder.getQueue().isActive(EventType.AVAILABLE.ordinal)) {
            block.invoke()
        } else {
            DebugFlags.postDelayedRepeat(3.toDuration(DurationUnit.SECONDS)){
                var retry = false
                if (Responder.getQueue().isActive(EventType.AVAILABLE.ordinal)){
                    block.invoke()
                } else if (--attempt > 0) {
                    retry = true
                } else {
                    onFailure?.invoke()
                }
                retry
            }
        }
    }
}
