/*
 * Keeps a cached ad entry tied to a Session. The holder keeps its own creation time, and an atomic
 * sessionRef holds an optional SessionRecord with the record's time, an AdImpression slot and a
 * consumed flag. Each accessor reads sessionRef once. With no record set, reads return null, false
 * or an empty string, and writes are dropped.
 */
package com.session

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

class SessionRecordHolder(
    val sessionInfo: Session,
    index: Int,
    private val adIndex: Boolean,
    val timeout: Duration = 60.0.seconds
) : CachedAd(index) {

    /**
     * Making a record calls sessionInfo.setStatus with the id, but it does not put the record into
     * sessionRef.
     */
    inner class SessionRecord(sessionId: String) {
        val timestamp: Long
        val data: AtomicRef<AdImpression?>
        val consumed: AtomicBoolean
        init {
            sessionInfo.setStatus(sessionId)
            timestamp = CodecUtils.nowMillis
            data = atomic<AdImpression?>(null)
            consumed = atomic(false)
        }
    }

    val startTime: Long = CodecUtils.nowMillis
    val sessionRef: AtomicRef<SessionRecord?> = atomic<SessionRecord?>(null)

    fun setData(data: AdImpression) {
        val sessionRef: SessionRecord? = this.sessionRef.value
        sessionRef?.data?.value = data
    }

    val data: AdImpression?
        get() {
            val sessionRef: SessionRecord? = this.sessionRef.value
            if (sessionRef != null) {
                return sessionRef.data.value
            }
            return null
        }

    /**
     * Gives the milliseconds since the record was made, as text: a record at 1000 read at 4500
     * gives "3500".
     */
    fun getElapsed(): String {
        val sessionRef: SessionRecord? = this.sessionRef.value
        if (sessionRef != null) {
            val recordTime = sessionRef.timestamp
            return (CodecUtils.nowMillis - recordTime).toString()
        }
        return ""
    }

    override fun config() = sessionInfo

    fun isEnabled(): Boolean {
        return adIndex
    }

    /**
     * Gives the time from this holder's startTime to the first value of the inherited entry pair:
     * a startTime of 1000 and a pair.first of 1250 give "250".
     */
    fun getOffset(): String {
        val pair = getEntryRef().value
        if (pair != null) {
            return (pair.first - startTime).toString()
        }
        return ""
    }

    val consumed: Boolean
        get() {
            val sessionRef: SessionRecord? = this.sessionRef.value
            if (sessionRef != null) {
                return sessionRef.consumed.value
            }
            return false
        }

    /**
     * Does nothing when no record is set, so consumed stays false.
     */
    fun markConsumed() {
        val sessionRef: SessionRecord? = this.sessionRef.value
        val flag: AtomicBoolean?
        if (sessionRef != null) {
            flag = sessionRef.consumed
        } else {
            flag = null
        }
        flag?.value = true
    }

}
