/*
 * Reads device and app facts from the Android platform: screen size and form factor, a device
 * identifier, names, versions, foreground state and the app icon. Most methods go through the
 * shared ATalkApp.activity; isTablet uses the Context it is given, and getDeviceName and
 * getOsVersion read Build fields only. The only state kept between calls is the device id, which
 * getDeviceId writes to KeyValueStore. Most methods catch failures and return a fallback (empty
 * string, a decoded string, false or null) instead of throwing. isAppActive combines the two
 * foreground checks.
 */
package com.session

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager

import io.github.aakira.napier.Napier

import java.util.UUID

import kotlin.text.Regex

object DeviceInfo {

    public fun isTablet(ctx: Context): Boolean {
        // The mask comparison uses >=, so both large and extra-large layouts count as tablets.
        val xlarge = (ctx.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        // The service looked up by the decoded name is cast to WindowManager, so a different
        // service type would throw here.
        val wm = ctx.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf(9))) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        // Physical width in inches is pixels divided by dots per inch; for example, 1200 px at 300
        // xdpi gives 4.0 inches.
        val wi = (metrics.widthPixels / metrics.xdpi).toDouble()
        val hi = (metrics.heightPixels / metrics.ydpi).toDouble()
        val x = Math.pow(wi, 2.0)
        val y = Math.pow(hi, 2.0)
        // Diagonal by Pythagoras; a 4 by 6 inch screen gives sqrt(16 + 36) ≈ 7.21, which passes
        // the 7-inch threshold.
        val screenInches = Math.sqrt(x + y)
        // Either test alone makes the result true; Kotlin's Boolean `or` evaluates both sides.
        return xlarge or (screenInches >= 7.0)
    }

    fun getAppName(): String {
        return try {
            val pckManager = ATalkApp.activity.packageManager
            // The !! throws when applicationInfo is null, and the catch then returns an empty
            // name.
            val applicationInfo = pckManager.getPackageInfo(ATalkApp.activity.packageName, 0).applicationInfo!!
            ATalkApp.activity.resources.getString(applicationInfo.labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns a stored id if present, otherwise the Settings.Secure value, otherwise a random
     * UUID, and writes the chosen value to the store.
     */
    fun getDeviceId(): String {
        // get the stored deviceId if any
        var deviceId = KeyValueStore.getInstance().getString(StringCipher.decode(byteArrayOf(), byteArrayOf()))
        // An id that is already stored short-circuits, so later calls return the same value.
        if (deviceId != null) {
            return deviceId
        }

        try {

            deviceId = Settings.Secure.getString(ATalkApp.activity.contentResolver,
                    StringCipher.decode(byteArrayOf(), byteArrayOf(9)))
        } catch (e: Throwable) {
            Napier.e(e, StringCipher.decode(byteArrayOf(), byteArrayOf(9))) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
        }
        // A missing value and a failed lookup are both turned into an empty string so the next
        // check treats them alike.
        if (deviceId == null) {
            deviceId = ""
        }

        // create a random id if can't get a device id
        if (deviceId.isEmpty() || Regex(StringCipher.decode(byteArrayOf(), byteArrayOf(9))).containsMatchIn(deviceId)) {
            // Runs when the value is empty or contains a match for the decoded pattern.
            deviceId = UUID.randomUUID().toString()
        }
        // store deviceId for future use
        KeyValueStore.getInstance().putString(StringCipher.decode(byteArrayOf(), byteArrayOf(9)), deviceId)
        // The store write above runs on every path that reaches here, including when the platform
        // value is kept.
        return deviceId
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already begins with the manufacturer, only the model is shown; otherwise
        // the manufacturer is joined to the model with a space.
        return if (model.startsWith(manufacturer)) {
            StringUtils.capitalize(model)
        } else {
            StringUtils.capitalize(manufacturer) + " " + model
        }
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getAppVersion(): String {
        return try {
            val packageInfo = ATalkApp.activity.packageManager.getPackageInfo(ATalkApp.activity.packageName, 16384)
            // Below Android P the int versionCode is appended; from P on it is longVersionCode, so
            // the result reads as versionName.code.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                "${packageInfo.versionName}.${packageInfo.versionCode}"
            } else {
                "${packageInfo.versionName}.${packageInfo.longVersionCode}"
            }
        } catch (e: Throwable) {
            Napier.e(e, StringCipher.decode(byteArrayOf(), byteArrayOf())) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
            StringCipher.decode(byteArrayOf(), byteArrayOf(9))
        }
    }

    fun getScreenSize(): String {
        return try {
            // On R and newer, system bar insets are subtracted from the window bounds; for
            // example, 1080x2400 bounds with a 63 px top and 126 px bottom inset yield
            // "1080x2211".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = ATalkApp.activity.windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                val width = windowMetrics.bounds.width() - insets.left - insets.right
                val height = windowMetrics.bounds.height() - insets.top - insets.bottom
                "${width}x$height"
            } else {
                // Older releases report the default display metrics with no inset arithmetic.
                val outMetrics = DisplayMetrics()
                val width: Int
                val height: Int
                ATalkApp.activity.windowManager.defaultDisplay.getMetrics(outMetrics)
                width = outMetrics.widthPixels
                height = outMetrics.heightPixels
                "${width}x$height"
            }
        } catch (e: Throwable) {
            Napier.e(e, StringCipher.decode(byteArrayOf(), byteArrayOf())) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
            StringCipher.decode(byteArrayOf(), byteArrayOf(9))
        }
    }

    // true if the app's process is in the foreground or its task is on top
    fun isAppActive(): Boolean {
        return isProcessForeground() || isTaskOnTop()
    }

    fun isProcessForeground(): Boolean {
        try {
            //foreground process
            val activityManager = ATalkApp.activity.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf())) as ActivityManager
            val packageName = ATalkApp.activity.packageName
            // If runningAppProcesses is null the loop is skipped and false is returned. Only a
            // process named after the package and marked IMPORTANCE_FOREGROUND counts.
            activityManager.runningAppProcesses?.forEach { process ->
                if (process.processName == packageName && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true
            }
        } catch (_: Throwable) {
        }
        return false
    }

    fun isTaskOnTop(): Boolean {
        try {
            val activityManager = ATalkApp.activity.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf())) as ActivityManager
            // Asks for just the top task; the result is true only when that task's top activity
            // belongs to this package.
            val runningAppProcess = activityManager.getRunningTasks(1)
            if (runningAppProcess.isNotEmpty() && runningAppProcess[0].topActivity?.packageName == ATalkApp.activity.packageName) return true
        } catch (_: Throwable) {
        }
        return false
    }

    /**
     * check if screen in landscape mode
     *
     * @returns if screen is landscape
     */
    public fun isLandscape(): Boolean {
        // Every orientation other than landscape, including undefined, gives false.
        return when (ATalkApp.activity.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> true
            Configuration.ORIENTATION_PORTRAIT -> false
            else -> false
        }
    }

    fun getAppIcon(): Bitmap? {
        var icon: Bitmap? = null
        try {
            val appInfo = ATalkApp.activity.packageManager.getApplicationInfo(ATalkApp.activity.packageName, 0)
            // Any failure leaves icon null, so callers must handle a missing bitmap.
            icon = BitmapFactory.decodeResource(ATalkApp.activity.resources, appInfo.icon)
        } catch (_: Throwable) {
            // icon not available
        }
        return icon
    }
}
