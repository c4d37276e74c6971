/*
 * Tracks the app's activities through a single lazily created lifecycle callback. Each resumed
 * activity becomes AppContext.currentActivity, and each pause is dispatched on the bus under
 * ActivityPaused together with the activity. A destroyed activity is cleared only while it is
 * still the current one.
 */
package com.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Follows the app's activities: the resumed one is AppContext.currentActivity; a pause goes on the bus. */
class ActivityKeepAlive private constructor() : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        AppContext.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        Responder.dispatch(EventType.ActivityPaused.ordinal, activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check keeps a newer activity that resumed before the old one was destroyed.
        // Once the field is cleared, currentActivity falls back to AppContext.activity.
        if (AppContext.currentActivity === activity) AppContext.currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance by lazy { ActivityKeepAlive() }

        fun getInstanceLazy(): ActivityKeepAlive = instance
    }
}
