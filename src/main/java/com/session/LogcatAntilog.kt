/*
 * Forwards Napier's messages to Android Logcat, and checks AppLog.instance.isEnabled on every
 * call.
 */
package com.session

import android.util.Log
import io.github.aakira.napier.Antilog
import io.github.aakira.napier.LogLevel

/** Napier's output: Logcat, while logging is enabled (debuggable builds). */
class LogcatAntilog : Antilog() {
    override fun isEnable(priority: LogLevel, tag: String?): Boolean = AppLog.instance.isEnabled

    override fun performLog(priority: LogLevel, tag: String?, throwable: Throwable?, message: String?) {
        // A null message or throwable is dropped; when both are present the text is the message, a
        // newline, then the stack trace.
        val text = listOfNotNull(message, throwable?.let(Log::getStackTraceString)).joinToString("\n")
        // Napier's levels line up with Logcat's from VERBOSE onward, so ERROR (ordinal 4) maps to
        // Log.ERROR (6).
        Log.println(Log.VERBOSE + priority.ordinal, tag ?: "Napier", text)
    }
}
