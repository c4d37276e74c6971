/*
 * Drives Google Play in-app updates. startUpdate saves the chosen mode in KeyValueStore, fetches
 * update info and, when an update is available, starts an immediate or flexible flow on the main
 * thread. A flexible flow registers an install-state listener that shows a bottom bar when the
 * download finishes, then unregisters itself. The bar's buttons either install the update or close
 * the bar. Flow results come back through ActivityResultRouter under request code 6007, and a
 * cancelled or failed immediate flow is started again. checkForUpdate uses the saved mode to act
 * on a pending update, and one lazily created AppUpdateManager is shared through the companion.
 */
package com.session

import org.cocos2dx.javascript.ui.UIManager
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlin.jvm.internal.Ref

class AppUpdater {
    fun checkForUpdate() {
        val manager: AppUpdateManager = holder.manager ?: return
        // Reads the mode saved by startUpdate, which is true when the last requested flow was
        // immediate.
        val forceImmediate: Boolean = KeyValueStore.instance.getBool(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate })
        manager.appUpdateInfo.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED && !forceImmediate) {
                // A flexible download finished but was never installed, so the install bar is
                // offered.
                promptInstalled(this, manager)
            }

            // An update started by this app is still in progress. The immediate flow is started
            // again only when the saved mode is immediate; a flexible one is left running.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                if (forceImmediate) this.startUpdate(true)
            }
        }
    }

    fun startUpdate(forceImmediate: Boolean) {
        logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate })

        val manager: AppUpdateManager? = holder.manager

        if (manager == null) {
            return
        }

        // The mode is saved before any flow starts, so a later checkForUpdate can tell which kind
        // of update is pending.
        KeyValueStore.instance.putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), forceImmediate, true)

        manager.appUpdateInfo.addOnCompleteListener { task: Task<AppUpdateInfo>? ->
            onUpdateInfoResult(forceImmediate, this, manager, task!!)
        }
    }

    fun startUpdateFlow(
        manager: AppUpdateManager, appUpdateInfo: AppUpdateInfo,
        updateFlow: Int
    ) {
        logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + updateFlow })

        // A mutable holder lets the listener lambda reach its own instance and unregister itself.
        // It stays null for immediate flows.
        val listenerRef: Ref.ObjectRef<InstallStateUpdatedListener> =
            Ref.ObjectRef<InstallStateUpdatedListener>()
        if (updateFlow == AppUpdateType.FLEXIBLE) {
            val installStateUpdatedListener: InstallStateUpdatedListener =
                InstallStateUpdatedListener({ state: InstallState? ->
                    onInstallState(
                        this,
                        manager,
                        listenerRef,
                        state!!
                    )
                })

            // Stored before registering, so any callback already finds the listener in the holder.
            listenerRef.element = installStateUpdatedListener
            manager.registerListener(installStateUpdatedListener)
        }

        // The result handler is registered before the flow is launched, under the same request
        // code 6007 that is passed to startUpdateFlowForResult below.
        ActivityResultRouter.register(
            6007,
            Responder.getQueue().subscribe { requestCode: Int, result: ActivityResult, data: Completion ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9))

                val resultCode = result.resultCode
                if (resultCode != Activity.RESULT_OK) {
                    // On cancel or failure a flexible flow only drops its listener. An immediate
                    // flow has no listener, so it goes back through startUpdate(true), which
                    // fetches fresh info and launches again if an update is still available.
                    if ((resultCode == Activity.RESULT_CANCELED) || (resultCode == RESULT_IN_APP_UPDATE_FAILED)) {
                        logger.logDebug(
                            message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + updateFlow },
                        )

                        if (listenerRef.element != null) {
                            manager.unregisterListener(listenerRef.element!!)
                        } else if (updateFlow == AppUpdateType.IMMEDIATE) {
                            startUpdate(true)
                        }
                    }
                } else {
                    logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
                }
            }
        )
        manager.startUpdateFlowForResult(appUpdateInfo, updateFlow, AppContext.activity, 6007)
    }

    fun showUpdatePrompt(appUpdateManager: AppUpdateManager) {
        // Views are created on the main thread, and the shown flag is read and set there as well.
        Dispatcher.runOnMainThread {
            // At most one bar is shown: the flag is never reset here, not even when the bar is
            // closed.
            if (popupShown) return@runOnMainThread

            val viewGroup: ViewGroup = AppContext.activity.window.decorView.rootView as ViewGroup
            val view: View =
                LayoutInflater.from(AppContext.activity).inflate(
                    UIManager.getLayout(
                        AppContext.activity,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
                    ),
                    null
                )
            val popupWindow = PopupWindow(view)
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            // 58 dp is converted to pixels for the bar height.
            popupWindow.height = UIManager.dpToPx(AppContext.activity, 58f)
            popupWindow.isFocusable = false
            popupWindow.showAtLocation(viewGroup, Gravity.BOTTOM, 0, 0)


            (view.findViewById(
                UIManager.getID(
                    AppContext.activity,
                    StringDecoder.decode(
                        byteArrayOf(), byteArrayOf()
                    )
                )
            ) as TextView?)!!.setOnClickListener(
                object : View.OnClickListener {
                    // Install button: completeUpdate installs the downloaded update, and Play then
                    // restarts the app.
                    override fun onClick(view: View?) {
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        appUpdateManager.completeUpdate()
                    }
                })

            (view.findViewById(
                UIManager.getID(
                    AppContext.activity,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            ) as TextView?)!!.setOnClickListener(
                object : View.OnClickListener {
                    // The close button only closes the bar; popupShown stays true.
                    override fun onClick(view: View?) {
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        popupWindow.dismiss()
                    }
                })

            // Set only after both buttons are wired, so a throw above, such as a missing view ID
            // hitting !!, leaves the flag false.
            popupShown = true
        }
    }

    /**
     * Reads the companion's lazy manager, so the first access creates it; null means creation
     * failed.
     */
    class ManagerHolder {
        val manager: AppUpdateManager?
            get() {
                return AppUpdater.manager.value
            }
    }

    companion object {
        private val holder: ManagerHolder = ManagerHolder()

        /**
         * Kept in the companion, so the one-bar limit is shared by every AppUpdater instance.
         */
        @Volatile
        private var popupShown: Boolean = false

        private val logger: TaggedLogger = TaggedLogger(AppUpdater::class)

        /**
         * Built on first use with the current activity. Any error is reported and null is cached,
         * so creation is not retried.
         */
        private val manager: Lazy<AppUpdateManager?> = lazy {
            try {
                return@lazy AppUpdateManagerFactory.create(AppContext.activity)
            } catch (e: Throwable) {
                ErrorLogger.instance.reportError(e)
            }

            null
        }

        /**
         * Called for each install state change of a flexible download. States other than
         * downloaded, failed or cancelled are ignored.
         */
        private fun onInstallState(
            c1: AppUpdater,
            manager: AppUpdateManager,
            listenerRef: Ref.ObjectRef<InstallStateUpdatedListener>,
            state: InstallState
        ) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
            StringDecoder.decode(byteArrayOf(), byteArrayOf())

            // The download is done, so the install bar is offered and listening stops, since no
            // later state matters.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
                c1.showUpdatePrompt(manager)

                val listener = listenerRef.element
                if (listener != null) {
                    manager.unregisterListener(listener)
                }
            } else if (state.installStatus() == InstallStatus.FAILED || state.installStatus() == InstallStatus.CANCELED) {
                // The download failed or was cancelled: this listener has nothing more to hear
                listenerRef.element?.let { manager.unregisterListener(it) }
            }
        }

        /**
         * Continues startUpdate once update info is fetched. A failed task is logged and dropped,
         * and only UPDATE_AVAILABLE launches a flow.
         */
        private fun onUpdateInfoResult(
            forceImmediate: Boolean,
            c1: AppUpdater,
            manager: AppUpdateManager,
            task: Task<AppUpdateInfo>
        ) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            StringDecoder.decode(byteArrayOf(), byteArrayOf())

            if (!task.isSuccessful) {
                logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.exception })
                return
            }

            val info = task.result
            logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate })

            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                logger.logDebug(message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate })

                // Launching opens Play's update UI, so it is posted to the main thread. For
                // example, forceImmediate true picks IMMEDIATE and false picks FLEXIBLE.
                Dispatcher.runOnMainThread {
                    startUpdateFlowOn(
                        c1,
                        manager,
                        info,
                        if (forceImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                    )
                }
            }
        }

        /**
         * Shows the install bar for an update that is already downloaded.
         */
        private fun promptInstalled(c1: AppUpdater, manager: AppUpdateManager) {
            c1.showUpdatePrompt(manager)
        }

        private fun startUpdateFlowOn(
            c1: AppUpdater,
            manager: AppUpdateManager,
            appUpdateInfo: AppUpdateInfo,
            updateFlow: Int
        ) {
            c1.startUpdateFlow(manager, appUpdateInfo, updateFlow)
        }
    }
}
