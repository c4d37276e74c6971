/*
 * Holds the app's main activity and the current foreground one; init must run before any other
 * member is used.
 */
package com.session

import android.app.Activity
import android.content.Context

/** The activity that runs the app, as the SDK's parts reach it. */
object AppContext {
    /**
     * Reading this property before init throws, because a lateinit property has no value yet;
     * applicationContext reads it as well.
     */
    @JvmStatic
    lateinit var activity: Activity

    /** The activity in the foreground, the main one until another resumes. */
    @JvmStatic
    var currentActivity: Activity? = null
        get() = field ?: activity

    @JvmStatic
    val applicationContext: Context get() = activity.applicationContext

    @JvmStatic
    fun init(log: AppLog, activity: Activity) {
        this.activity = activity
        // Logging is switched on only when CodecUtils.isDebuggable is true.
        log.setEnabled(CodecUtils.isDebuggable)
    }

    @JvmStatic
    fun setSessionId(log: AppLog, id: String) {
        Diagnostics.sessionId.value = id
        log.logMessage(id)
    }
}
