package com.session

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics : Tracker {

    @Volatile
    var analytics: FirebaseAnalytics? = null

    fun init() {
        try {
            analytics = FirebaseAnalytics.getInstance(AppContext.activity)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onResume(map: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle().apply {
                putString(error.decode(byteArrayOf(), byteArrayOf(9)), map[EventKey.ID].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.TYPE].toString())
            }
            analytics?.logEvent(error.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onPause(map: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle().apply {
                putString(error.decode(byteArrayOf(), byteArrayOf(9)), map[EventKey.ID].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.TYPE].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.PLACEMENT].toString())
            }
            analytics?.logEvent(error.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onStart(map: Map<EventKey, Any?>) {
        try {
            val key = map[EventKey.NETWORK].toString()
            if (key == error.decode(byteArrayOf(), byteArrayOf(9))) return
            val bundle = Bundle().apply {
                putString(error.decode(byteArrayOf(), byteArrayOf()), key)
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.SOURCE].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.FORMAT].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.PRECISION].toString())
                putDouble(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.VALUE] as Double)
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.CURRENCY].toString())
                putString(error.decode(byteArrayOf(), byteArrayOf()), map[EventKey.UNIT].toString())
            }
            analytics?.logEvent(error.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    // Nothing is reported for this event.
    override fun onStop(map: Map<EventKey, Any?>) {
    }

    inline fun tryRun(block: (FirebaseAnalytics?) -> Unit): Boolean {
        return try {
            block(analytics)
            true
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
            false
        }
    }

    companion object {

        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
