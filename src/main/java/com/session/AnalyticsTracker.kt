/*
 * A single shared Tracker that sends app events to the AppsFlyer SDK. initialize sets up the SDK.
 * It applies out-of-store and preinstall attribution only when a store referrer exists, then
 * starts the SDK. startConversionTracking links a ConversionCallback to a request index, and the
 * callback later answers through Responder. Every SDK call runs inside runSafely, so a failure is
 * reported to ErrorLogger and returned instead of thrown.
 */
package com.session

import com.appsflyer.AppsFlyerLib

class AnalyticsTracker private constructor(): Tracker {

    fun initialize() {
        runSafely {
            with(AppsFlyerLib.getInstance()) {
                // A null or empty referrer skips both attribution overrides, so the SDK keeps its
                // default install attribution.
                if (!Diagnostics.store.referrer.isNullOrEmpty()) {
                    setOutOfStore(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    setPreinstallAttribution(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                        Diagnostics.store.referrer,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                }
                // init runs before start and uses the configured username as the SDK key. Its
                // conversion listener is null because listeners are registered separately in
                // startConversionTracking.
                init(AppConfig.settings.username, null, AppContext.currentActivity)
                start(AppContext.applicationContext)
            }
        }
    }

    fun startConversionTracking(index: Int) {
        // A non-null result means registration threw. No callback will arrive then, so null is
        // dispatched at once and the caller waiting on this index still gets an answer.
        if (runSafely { registerConversionListener(AppContext.currentActivity, ConversionCallback(index)) } != null) {
            Responder.dispatch(index, null)
        }
    }

    // Runs the action on the AppsFlyer instance; reports and returns any failure
    inline fun runSafely(action: AppsFlyerLib.() -> Unit): Throwable? = runCatching {
        // The action runs on the SDK singleton, not on this tracker, so its receiver calls go
        // straight to AppsFlyer.
        action(AppsFlyerLib.getInstance())
    }.onFailure {
        ErrorLogger.instance.reportError(it)
    }.exceptionOrNull()

    override fun onStart(data: Map<EventKey, Any?>) {
        // If revenue is missing or not a Double, the cast throws inside runSafely. The error is
        // reported and no event is logged, while the other fields may still be null.
        runSafely {
            logEvent(
                AppContext.currentActivity,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                mapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.CURRENCY],
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to (data[EventKey.REVENUE] as Double),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.ORDER_ID],
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.CUSTOMER_ID]
                )
            )
        }
    }

    override fun onStop(data: Map<EventKey, Any?>) {
        // Only the customer id is sent. A missing key is sent as a null value.
        runSafely {
            logEvent(
                AppContext.currentActivity,
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                mapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.CUSTOMER_ID]
                )
            )
        }
    }

    override fun onPause(data: Map<EventKey, Any?>) {
        // Method and status are read as they are, and either may be null if absent from data.
        runSafely {
            logEvent(
                AppContext.currentActivity,
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                mapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.METHOD],
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.STATUS]
                )
            )
        }
    }

    override fun onResume(data: Map<EventKey, Any?>) {
        // This payload has the same shape as onPause: method and status, each null when missing.
        runSafely {
            logEvent(
                AppContext.currentActivity,
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                mapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.METHOD],
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to data[EventKey.STATUS]
                )
            )
        }
    }

    companion object{
        /**
         * Created eagerly with the private constructor, so getInstance always returns this one
         * object.
         */
        private val instance: AnalyticsTracker = AnalyticsTracker()
        fun getInstance() = instance
        /**
         * This logger is also used by ConversionCallback for its debug output.
         */
        val logger = Logger(AnalyticsTracker::class)
    }

}
