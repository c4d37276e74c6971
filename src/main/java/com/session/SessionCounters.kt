/*
 * Keeps two counters that persist across sessions. Each counter is read once from KeyValueStore on
 * first access, then incremented atomically, and each new value is written back.
 * KeyValueStore.getInstance() must return non-null before any counter is touched, otherwise the !!
 * throws.
 */
package com.session

import kotlinx.atomicfu.atomic

/**
 * Two counters backed by [KeyValueStore]; every increment is written back
 * to the store.
 */
class SessionCounters {

    companion object {
        val instance: SessionCounters by lazy { SessionCounters() }
    }

    /**
     * Seeded once per process. Changes that other code later makes to the stored value are not
     * read back.
     */
    private val openCounter by lazy {
        atomic(
            KeyValueStore.getInstance()!!.getInt(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        )
    }

    private val saveCounter by lazy {
        atomic(
            KeyValueStore.getInstance()!!.getInt(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        )
    }

    /**
     * The increment and the write are separate steps. With two concurrent callers, the store ends
     * up with whichever value is written last.
     */
    fun recordOpen() {
        KeyValueStore.getInstance()!!.putInt(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            openCounter.incrementAndGet()
        )
    }

    val openCount get() = openCounter.value

    fun recordSave() {
        KeyValueStore.getInstance()!!.putInt(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            saveCounter.incrementAndGet()
        )
    }

    val saveCount get() = saveCounter.value
}
