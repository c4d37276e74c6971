/*
 * Keeps an id per storage key, read lazily from KeyValueStore with a fallback and written back by
 * saveId. composeId joins the cache key, that id and the shared session id, using the in-memory
 * ref so that saved ids apply at once.
 */
package com.session

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

open class SessionIdStore(
    private val storageKey: String,
    private val sessionId: kotlinx.atomicfu.AtomicRef<String>,
    private val fallbackId: String
) : IdProvider {

    // Stored id for this key, or the fallback when nothing is stored yet.
    val valueRef: AtomicRef<String> by lazy {
        // Runs only on the first access to valueRef, and asserts that getInstance() is non-null.
        val stored = KeyValueStore.getInstance()!!.getString(StringCodec.decode(byteArrayOf(), byteArrayOf()) + storageKey)
        atomic(if (stored.isNullOrEmpty()) fallbackId else stored)
    }

    override fun composeId(s: String): String {
        val current = valueRef.value
        // An empty id drops the id and its hyphen: the tail is "7x" rather than "abc-7x".
        return if (current.isNullOrEmpty()) {
            CacheConfig.getCacheKey() + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + sessionId.value + s
        } else {
            CacheConfig.getCacheKey() + StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + current + "-" + sessionId.value + s
        }
    }

    override fun saveId(s: String) {
        valueRef.value = s
        KeyValueStore.getInstance()!!.putString(StringCodec.decode(byteArrayOf(), byteArrayOf(9)) + storageKey, s)
    }
}
