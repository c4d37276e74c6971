/*
 * Holds process-wide session state: lazily built device info, config and event tracker, atomic
 * flags and handler slots, and a swappable level provider. The formatting methods build log lines
 * from the cache key, a decoded separator, an optional tag and the session id, then the message.
 * When no tag is available they fall back to prefixMessage.
 */
package com.session

import kotlinx.atomicfu.atomic

object Diagnostics {
    val startTimeMillis: Long = System.currentTimeMillis()
    /**
     * Each lazy value is built on the first access of its getter, not when the object initializes.
     */
    private val storeLazy = lazy { AppUtils.buildDeviceInfo() }
    private val settingsLazy = lazy { AppUtils.readAppConfig() }
    private val cacheLazy = lazy { EventTracker() }
    val initialized = atomic(false)
    val started = atomic(false)
    val sessionId = atomic(AppUtils.getHostName())
    val debugEnabled = atomic(false)
    val errorHandler = atomic<((Int, String, DetailRecord) -> Unit)?>(null)
    val bus = SessionStore()
    private val levelProvider = atomic<() -> Int> { 0 }

    val settings: ConnectionConfig get() = settingsLazy.value

    val store: EventRecord get() = storeLazy.value

    val cache: EventTracker get() = cacheLazy.value

    /**
     * Calls the current provider on every read, so the value can change between reads; the default
     * provider returns 0.
     */
    val level: Int get() = levelProvider.value()

    // Uses the first two characters of the tag; falls back to the plain prefix when that fails.
    fun formatTag(tag: String, message: String): String {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        StringCodec.decode(byteArrayOf(), byteArrayOf(9))
        return try {
            // For a tag such as "ab12" the prefix is "ab"; a one-character tag makes substring
            // throw and takes the fallback.
            val prefix = tag.substring(0, 2)
            CacheConfig.cacheKey + StringCodec.decode(byteArrayOf(), byteArrayOf()) + prefix + "-" + sessionId.value + message
        } catch (e: Throwable) {
            prefixMessage(message)
        }
    }

    fun tagWithSession(message: String): String {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        val name = bus.getDisplayName()
        return if (name != null) {
            CacheConfig.cacheKey + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + name + "-" + sessionId.value + message
        } else {
            prefixMessage(message)
        }
    }

    fun formatSessioned(tag: String?, message: String): String {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        return if (tag.isNullOrEmpty()) {
            CacheConfig.cacheKey + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + sessionId.value + message
        } else {
            CacheConfig.cacheKey + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + tag + "-" + sessionId.value + message
        }
    }

    fun setLevelProvider(provider: () -> Int) {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        levelProvider.value = provider
        // The new provider is called once here: a result of 1 dispatches the LEVEL event with 1,
        // and any other result enqueues LEVEL instead.
        if (provider() == 1) {
            Responder.dispatch(EventType.LEVEL.ordinal, 1)
        } else {
            Responder.enqueueSingle(EventType.LEVEL.ordinal)
        }
    }

    fun prefixMessage(message: String): String {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        return CacheConfig.cacheKey + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + sessionId.value + message
    }
}
