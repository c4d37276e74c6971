/*
 * A shared Tracker that turns each lifecycle callback's payload into an Android Bundle and passes
 * it, under an event name, to the Facebook app events logger. initLogger has to run first. Until
 * it succeeds, logger stays null, and each callback builds its bundle and then drops the event.
 * Every callback wraps all of its work in a try that reports any Throwable to ErrorLogger, so a
 * tracking failure does not reach the caller.
 */
package com.session

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

/**
 * Forwards tracked events to the Facebook [AppEventsLogger].
 */
class AppEventLogger : Tracker {
    /**
     * Volatile so that a logger assigned by initLogger on one thread is visible to callbacks
     * running on other threads.
     */
    @Volatile
    private var logger: AppEventsLogger? = null

    companion object {
        /**
         * The single shared instance, created when the companion object is first initialized.
         */
        private val instance = AppEventLogger()
        fun getInstance() = instance
    }

    /**
     * Initializes the internal event logger instance linked to the application context.
     */
    fun initLogger() {
        try {
            // Needs AppContext.activity to be available. If this throws, logger keeps its previous
            // value (null on a first call) and later events are dropped without any further
            // report.
            logger = AppEventsLogger.newLogger(AppContext.activity)
        } catch (e: Throwable) {
            ErrorLogger.instance.reportError(e)
        }
    }

    /**
     * Payload values are converted with toString, so a missing key is stored as the text "null"
     * rather than causing an error.
     */
    override fun onResume(eventPayload: Map<EventKey, Any>) {
        try {
            val bundle = Bundle()
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                eventPayload[EventKey.NAME].toString()
            )
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                eventPayload[EventKey.SOURCE].toString()
            )

            // Sent only if initLogger has set a logger. Otherwise the bundle is discarded.
            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (e: Throwable) {
            ErrorLogger.instance.reportError(e)
        }
    }

    override fun onPause(eventPayload: Map<EventKey, Any>) {
        try {
            val bundle = Bundle()
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                eventPayload[EventKey.NAME].toString()
            )
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                eventPayload[EventKey.SOURCE].toString()
            )
            // DETAIL is the one extra field that onPause adds on top of the fields onResume sends.
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                eventPayload[EventKey.DETAIL].toString()
            )

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (e: Throwable) {
            ErrorLogger.instance.reportError(e)
        }
    }

    override fun onStart(eventPayload: Map<EventKey, Any>) {
        try {
            val bundle = Bundle()
            bundle.putString(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf(9)
                ), eventPayload[EventKey.PLACEMENT].toString()
            )
            // The cast throws if VALUE is missing or is not a Double (an Int 5, for example). The
            // catch below reports it, and no event is logged for this call.
            bundle.putDouble(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), eventPayload[EventKey.VALUE] as Double
            )
            bundle.putString(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), eventPayload[EventKey.UNIT].toString()
            )

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (e: Throwable) {
            ErrorLogger.instance.reportError(e)
        }
    }

    override fun onStop(eventPayload: Map<EventKey, Any>) {
        try {
            val bundle = Bundle()
            bundle.putString(
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                eventPayload[EventKey.PLACEMENT].toString()
            )

            // The stop event carries only the placement.
            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        } catch (e: Throwable) {
            ErrorLogger.instance.reportError(e)
        }
    }
}
