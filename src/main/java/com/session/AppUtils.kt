/*
 * Collects start-up helpers: device facts packed into an EventRecord, the settings parsed from
 * bundled JSON, the installer and session ids, and the messages and progress dialog shown to the
 * player. Everything that touches the UI is posted through Dispatcher.runOnMainThread, so these
 * helpers can be called from any thread.
 */
package com.session

import android.widget.Toast
import java.util.UUID
import kotlinx.serialization.json.Json

/** App-wide helpers of the start: device facts, settings, messages to the player, the progress dialog. */
object AppUtils {
    fun buildDeviceInfo(): EventRecord =
        EventRecord(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceName(), DeviceInfo.getOsVersion(), Diagnostics.sessionId.value)
            .apply { setAppName(DeviceInfo.getAppName()) }

    // The settings shipped with the app as the classpath resource app_config.json.
    fun readAppConfig(): ConnectionConfig {
        // A missing resource fails at the !!, and text that does not fit ConnectionConfig makes
        // decodeFromString throw. Keys that the class lacks also throw, because the default Json
        // rejects unknown keys.
        val text = AppUtils::class.java.getResourceAsStream("/app_config.json")!!.bufferedReader().use { it.readText() }
        return Json.decodeFromString(ConnectionConfig.serializer(), text)
    }

    // This run's id until the advertising id replaces it (AppContext.setSessionId).
    fun getHostName(): String = UUID.randomUUID().toString()

    fun getSessionId(): String = Diagnostics.sessionId.value

    // The store that installed the app, "" when unknown.
    @Suppress("DEPRECATION")
    fun getAltHost(): String =
        AppContext.activity.packageManager.getInstallerPackageName(AppContext.activity.packageName).orEmpty()

    fun showToast(message: String) {
        Dispatcher.runOnMainThread { Toast.makeText(AppContext.activity, message, Toast.LENGTH_SHORT).show() }
    }

    fun showMessage(message: String) {
        Dispatcher.runOnMainThread { Toast.makeText(AppContext.activity, message, Toast.LENGTH_LONG).show() }
    }

    fun showProgress() {
        Dispatcher.runOnMainThread { LoadingDialog.getInstance().show() }
    }

    fun hideProgress() {
        Dispatcher.runOnMainThread { LoadingDialog.getInstance().dismiss() }
    }

    // Runs the step; when it throws, reports the error and answers the waiting id with null.
    fun runSafely(id: Int, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            // Throwable is caught, so Errors are caught too, and the waiting id still receives an
            // answer (null), so its caller is not left waiting.
            AppLog.instance.reportError(e, true)
            Responder.dispatch(id, null)
        }
    }
}
