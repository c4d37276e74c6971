/*
 * Runs Scheduler callbacks on one HandlerThread named from the SDK tag and this name. post,
 * postDelayed and waitUntil all go through that handler, so the callbacks run one at a time on
 * that thread.
 */
package com.session

import android.os.Handler
import android.os.HandlerThread
import kotlin.time.Duration

class ThreadDispatcher(val name: String) : Scheduler {
    // Handler on a dedicated daemon thread, created on first use
    val handler: Handler by lazy {
        Handler(HandlerThread(
            RegionInfo.sdkTag + StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) + name
        ).apply {
            isDaemon = true
            start()
        }.getLooper())
    }

    override fun post(callback: () -> Unit) {
        handler.post { callback() }
    }

    override fun postDelayed(duration: Duration, callback: () -> Unit) {
        // inWholeMilliseconds truncates, so a delay of 1.9 ms waits 1 ms.
        handler.postDelayed({ callback() }, duration.inWholeMilliseconds)
    }

    /**
     * The first check runs one interval after the call. The task posts itself again each time
     * condition returns true and stops at the first false.
     */
    override fun waitUntil(interval: Duration, condition: () -> Boolean) {
        handler.postDelayed({
            if (condition()) {
                waitUntil(interval, condition)
            }
        }, interval.inWholeMilliseconds)
    }
}
