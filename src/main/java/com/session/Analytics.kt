/*
 * Forwards session lifecycle callbacks to Firebase Analytics by copying selected entries of the
 * event map into a Bundle and logging one event per callback. init must run before the callbacks,
 * or analytics stays null and each logEvent call is skipped by the safe call. Each callback
 * catches every Throwable and passes it to ErrorLogger, so callers never see an exception. The
 * single shared instance comes from getInstance.
 */
package com.session

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics : Tracker {

    /**
     * Volatile so the instance stored by init is visible to threads that later run the callbacks.
     */
    @Volatile
    var analytics: FirebaseAnalytics? = null

    fun init() {
        try {
            // If this throws, analytics stays null and later events are silently skipped.
            analytics = FirebaseAnalytics.getInstance(AppContext.activity)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onResume(map: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle().apply {
                // A missing key still adds a parameter, because toString on null gives the text
                // "null".
                putString(Decoders.decode(byteArrayOf(), byteArrayOf(9)), map[EventKey.ID].toString())
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.TYPE].toString())
            }
            analytics?.logEvent(Decoders.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onPause(map: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle().apply {
                putString(Decoders.decode(byteArrayOf(), byteArrayOf(9)), map[EventKey.ID].toString())
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.TYPE].toString())
                // Unlike onResume, the placement entry is also sent.
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.PLACEMENT].toString())
            }
            analytics?.logEvent(Decoders.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    override fun onStart(map: Map<EventKey, Any?>) {
        try {
            val key = map[EventKey.NETWORK].toString()
            // When the network value matches this fixed string the method returns without logging;
            // the return is inside try, so nothing is reported either.
            if (key == Decoders.decode(byteArrayOf(), byteArrayOf(9))) return
            val bundle = Bundle().apply {
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), key)
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.SOURCE].toString())
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.FORMAT].toString())
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.PRECISION].toString())
                // A missing or non-Double value makes this cast throw, so the whole event is
                // dropped and the error reported.
                putDouble(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.VALUE] as Double)
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.CURRENCY].toString())
                putString(Decoders.decode(byteArrayOf(), byteArrayOf()), map[EventKey.UNIT].toString())
            }
            analytics?.logEvent(Decoders.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (t: Throwable) {
            ErrorLogger.instance.reportError(t)
        }
    }

    // Nothing is reported for this event.
    override fun onStop(map: Map<EventKey, Any?>) {
    }

    /**
     * Passes the current, possibly null, analytics to the block and returns true, or false after
     * reporting a thrown error.
     */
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

        /**
         * Created eagerly when the companion is initialized, so every getInstance call returns
         * this same object.
         */
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
