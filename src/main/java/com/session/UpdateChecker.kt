/*
 * Remembers a first-seen start time and reports launch and status events through AppConfig.cache.
 * The cached pair's flag is true only when no stored value existed and the time was just saved;
 * reportStatus picks a field from that flag, while reportFirstRun picks one from firstRunPending
 * and then clears it.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic

object UpdateChecker {
    const val INTERVAL_SECONDS: Long = 60
    /**
     * Computed once per process: the first access reads the store and, if nothing is there, writes
     * the start time so later reads find it.
     */
    private val cachedVersion: Lazy<Pair<Boolean, String>> = lazy {
        val js = KeyValueStore.instance.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)))
        if (js != null) Pair(false, js)
        else {
            // Whole seconds, e.g. 1700000123456 ms becomes "1700000123".
            val s = (AppConfig.startTimeMillis / 1000).toString()
            KeyValueStore.instance.putString(StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)), s, true)
            Pair(true, s)
        }
    }
    private val firstRunPending = atomic(true)
    fun getCachedVersionInfo(): Pair<Boolean, String> = cachedVersion.value

    fun reportFirstRun() {
        Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        SessionCounters.instance.recordOpen()
        AppConfig.cache.send(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            mapOf(
                StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(9)) to StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) to if (firstRunPending.value) StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) to System.currentTimeMillis(),
            ),
        )
        // Cleared after the send, so only the first call in this process reports the pending
        // value.
        firstRunPending.value = false
    }

    /**
     * When z is true the first choice wins regardless of the cached flag.
     */
    fun reportStatus(z: Boolean = false) {
        AppConfig.cache.sendAsync(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            mapOf(
                StringDecoder.decoder.decode(byteArrayOf(111), byteArrayOf(9)) to if (z) StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) else if (getCachedVersionInfo().first) StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()),
            ),
            payloadType = 2,
        )
    }
}
