/*
 * Sets up the app's analytics, crash reporting, attribution, ad SDKs, remote config and in-app
 * review when the activity starts, resumes or is paused. onActivityCreated runs first: it
 * initialises the shared AppContext and KeyValueStore, registers LifecycleLogger on the
 * TaskDispatch queue and installs StartupCallbacks that later run SdkKeyInitializer and
 * PostStartupInitializer. initSdks then starts the tracking SDKs. The remote config and review
 * methods pass their outcomes back as TaskDispatch events, so other code reacts to the event ids
 * rather than to return values. The small function objects are handed to SDK wrappers, listeners
 * and loggers as callbacks.
 */
package com.session

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ironsource.mediationsdk.IronSource
import com.safedk.android.utils.Logger
import io.github.aakira.napier.Napier
import com.appsflyer.AppsFlyerLib
import kotlin.system.exitProcess

class AppBootstrap(val coordinator: SyncController) {

    /**
     * Consent listener added in initSdks only when settings are trusted. The enabled argument is
     * not read: each call schedules startup on whichever of the two ad configs is non-null.
     */
    object ReloadSdkFlags : (Boolean) -> Unit {
        override fun invoke(enabled: Boolean) {
            val applovinSdk = LazyAdSource.config
            applovinSdk?.scheduleStartup()

            val providerSdk = ProviderWrapper.getConfig()
            providerSdk?.scheduleStartup()
        }
    }

    /**
     * Queue module with three stages keyed by EventType ordinals. MESSAGES logs each string
     * through AppLog, EventReceived forwards to LifecycleDispatcher, and ActivityPaused forwards
     * to IronSource. It contributes no sinks.
     */
    class LifecycleLogger : SinkProvider {
        override fun getStages(): List<PipelineStage<*, *>> = listOf(
            EventQueue<List<String>>(EventType.MESSAGES.ordinal) { _, messages, _ -> messages.forEach(AppLog.instance::logMessage) },
            EventQueue(EventType.EventReceived.ordinal, ::onEvent),
            EventQueue(EventType.ActivityPaused.ordinal, ::onActivityPaused)
        )

        override fun getSinks(): List<EventDispatcher<*>> = emptyList()

        /**
         * Logs the payload at debug level, then passes only its type and params on to
         * LifecycleDispatcher.
         */
        private fun onEvent(eventId: Int, payload: TrackedEvent, completion: Completion) {
            Napier.d { Decoders.decode(byteArrayOf(), byteArrayOf()) + payload }
            LifecycleDispatcher.INSTANCE.dispatch(payload.type, payload.params)
        }

        private fun onActivityPaused(eventId: Int, activity: Activity, completion: Completion) {
            IronSource.onPause(activity)
        }
    }

    // Runs the callback once consent is given; a refusal terminates the app.
    class ConsentCallback(private val callback: () -> Unit) : (Int, Boolean, Completion) -> Unit {
        override fun invoke(eventId: Int, consented: Boolean, completion: Completion) {
            if (consented) {
                callback()
            } else {
                exitProcess(1)
            }
        }
    }

    /**
     * Installed as AppLog's logger in onActivityCreated, so errors reported through AppLog are
     * recorded in Crashlytics as non-fatal exceptions and text goes into its breadcrumb log.
     */
    class CrashlyticsLogger : LogSink {
        override fun logError(throwable: Throwable) {
            val instance = FirebaseCrashlytics.getInstance()
            instance.recordException(throwable)
        }

        override fun log(text: String) {
            FirebaseCrashlytics.getInstance().log(text)
        }
    }

    /**
     * Uses the same trackingId that onActivityCreated gives Crashlytics, so both tools share one
     * user id. A null analytics instance leaves it unset.
     */
    object AnalyticsUserIdSetter : (FirebaseAnalytics?) -> Unit {
        override fun invoke(analytics: FirebaseAnalytics?) {
            val deviceId = Diagnostics.store.trackingId
            analytics?.setUserId(deviceId)
        }
    }

    /**
     * Reads the AppsFlyer UID for the current activity and stores it in Diagnostics.store through
     * setInstallTime.
     */
    object AppsFlyerIdSetter : (AppsFlyerLib) -> Unit {
        override fun invoke(lib: AppsFlyerLib) {
            val uid = lib.getAppsFlyerUID(AppContext.activity)
            Diagnostics.store.setInstallTime(uid)
        }
    }

    object AnalyticsInstanceIdFetcher : (FirebaseAnalytics?) -> Unit {
        /**
         * The value is taken from task.result, not from the listener's id parameter. Because it
         * only runs on success, the result is available.
         */
        class InstanceIdHandler(private val task: Task<String>) : (String) -> Unit {
            override fun invoke(id: String) {
                val idResult = task.result
                Diagnostics.store.setAdGroup(idResult)
                TaskDispatch.dispatch(
                    EventType.BillingClientReady.ordinal,
                    immediate = true
                )
            }
        }

        /**
         * With no analytics instance nothing is stored and BillingClientReady is never dispatched
         * from here.
         */
        override fun invoke(analytics: FirebaseAnalytics?) {
            val task = analytics?.getAppInstanceId() ?: return
            val handler = InstanceIdHandler(task)
            task.addOnSuccessListener(handler)
        }
    }

    /**
     * Registered as the StartupCallbacks id-resolved hook.
     */
    object SdkKeyInitializer : Function0<Unit> {
        override fun invoke() {
            val result = AdUtils.getAdvertisingId()
            // A null advertising id stops here, so the referrer, the session id and the stored key
            // are all left unset.
            val id = result ?: return
            Diagnostics.store.setReferrer(id)

            AppContext.setSessionId(AppLog.instance, id)

            val prefs = KeyValueStore.getInstance()
            val key = KeyResolver.firstLabel(KeyBuilder.instance)
            // Stores the id in KeyValueStore under the key from KeyResolver.firstLabel.
            prefs.putString(key, id)
        }
    }

    /**
     * Registered as the StartupCallbacks finished hook. Both ad SDK initialisers always run, in
     * this order.
     */
    object PostStartupInitializer : Function0<Unit> {
        override fun invoke() {
            AppLovinAds.initialize()
            AdsConsent.initializeAds()
            // The two ad configs start here only when settings are not trusted. In the trusted
            // case initSdks defers them to the consent listener instead.
            val trusted = Diagnostics.settings.trusted
            if (!trusted) {
                val providerSdk = LazyAdSource.config
                providerSdk?.scheduleStartup()

                val providerSdk2 = ProviderWrapper.getConfig()
                providerSdk2?.scheduleStartup()
            }
        }
    }

    /**
     * The argument must be an Activity, otherwise the cast throws. AppContext is initialised
     * before anything else because later steps and callbacks read AppContext.activity.
     */
    fun onActivityCreated(arg: Any) {
        val analytics = AppLog.instance
        val activity = arg as Activity
        AppContext.init(analytics, activity)
        KeyValueStore.init()

        val app = activity.application
        val callbacks = ActivityKeepAlive.getInstanceLazy()
        app.registerActivityLifecycleCallbacks(callbacks)

        TaskDispatch.getQueue().registerModule(LifecycleLogger())
        TaskDispatch.dispatch(EventType.ActivityCreated.ordinal, immediate = true)

        // validate runs before trackingId is read for the Crashlytics user id.
        val settings = Diagnostics.settings
        settings.validate()
        val storage = FirebaseCrashlytics.getInstance()
        val devId = Diagnostics.store.trackingId
        storage.setUserId(devId)

        AnalyticsClient.getInstance().init()
        AnalyticsClient.getInstance().tryRun(AnalyticsUserIdSetter)
        analytics.setLogger(CrashlyticsLogger())
        analytics.setMessageProvider(SyncController.ErrorNameMapper)
        // These hooks are only stored here. StartupCallbacks decides when they run.
        StartupCallbacks.setOnIdResolved(SdkKeyInitializer)
        StartupCallbacks.setOnFinished(PostStartupInitializer)
    }

    /**
     * Expects onActivityCreated to have run already, since the setters read AppContext and
     * Diagnostics state prepared there.
     */
    fun initSdks(flags: FlagsConfig) {
        AnalyticsTracker.getInstance().initialize()
        FcmTokenManager.getInstance().fetchToken()
        AnalyticsTracker.getInstance().runSafely(AppsFlyerIdSetter)
        AnalyticsClient.getInstance().tryRun(AnalyticsInstanceIdFetcher)

        val referrerTracker = ReferrerTracker()
        referrerTracker.scheduleConnect()

        AppEventLogger.getInstance().initLogger()

        fetchInstallationToken()
        StartupSync.start()

        val consented = Diagnostics.settings.trusted
        if (consented) {
            AdsConsent.addConsentListener(ReloadSdkFlags)
        }
    }

    val isEnabled: Boolean
        get() = FeatureFlags.gateEnabled

    /**
     * With the gate on, the callback is deferred until a consent event arrives through
     * ConsentCallback. With it off, the callback runs at once.
     */
    fun runIfAllowed(callback: () -> Unit) {
        if (isEnabled) {
            val listener = TaskDispatch.getQueue().subscribe(ConsentCallback(callback))
            ConsentGate.attach(listener)
        } else {
            callback()
        }
        // Called in both branches. In the gated case this happens before consent has been given.
        StartupCheck.verifyReady()
    }

    fun recordEvent(eventId: Int) {
        AnalyticsTracker.getInstance().startConversionTracking(eventId)
    }

    /**
     * Returns false unconditionally.
     */
    fun isDisabled(): Boolean = false

    /**
     * The message types are passed to Napier as lambdas, so the text is only built when the log
     * call evaluates it.
     */
    object UnknownResultMessage : Function0<String> {
        override fun invoke() = Decoders.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Casts the task result to InstallationTokenResult, so it is only used on the success path
     * with a non-null result.
     */
    class InstallationTokenSuccessMessage(private val task: Task<*>) : Function0<String> {
        override fun invoke(): String =
            Decoders.decode(byteArrayOf(), byteArrayOf()) + (task.result as InstallationTokenResult).getToken()
    }

    class InstallationTokenFailureMessage(private val task: Task<*>) : Function0<String> {
        override fun invoke(): String =
            Decoders.decode(byteArrayOf(), byteArrayOf()) + task.exception.message
    }

    /**
     * Requests the cached token (forceRefresh false) and only logs the outcome. Exceptions thrown
     * while starting the request go to AppLog instead.
     */
    fun fetchInstallationToken() {
        try {
            val instance = FirebaseInstallations.getInstance()
            val task = instance.getToken(false)
            task.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = task.result
                    // A successful task with a null result is logged like a failure: the exception
                    // message if there is one, otherwise the unknown-result message.
                    if (result != null) {
                        Napier.i(message = InstallationTokenSuccessMessage(task))
                    } else {
                        val exception = task.exception
                        if (exception != null) {
                            Napier.i(message = InstallationTokenFailureMessage(task))
                        } else {
                            Napier.i(message = UnknownResultMessage)
                        }
                    }
                } else {
                    val exception = task.exception
                    if (exception != null) {
                        Napier.i(message = InstallationTokenFailureMessage(task))
                    } else {
                        Napier.i(message = UnknownResultMessage)
                    }
                }
            }
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
        }
    }

    fun configureRemoteConfig() {
        // Remote values are fetched at most once every 720 seconds (12 × 60), and each fetch times
        // out after 60 seconds.
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(12L * 60L)
            .setFetchTimeoutInSeconds(60L)
            .build()
        val instance = FirebaseRemoteConfig.getInstance()
        instance.setConfigSettingsAsync(settings)
    }

    fun syncRemoteValue() {
        val string = getRemoteString(Decoders.decode(byteArrayOf(), byteArrayOf()))
        // An empty remote value is replaced by Constants.emptyValue. The result is stored under
        // the key held in Diagnostics.sessionId.
        val value = if (string.length != 0) {
            string
        } else {
            Constants.emptyValue
        }
        val id = Diagnostics.sessionId.value
        KeyValueStore.getInstance().putString(id, value)
    }

    // Falls back to the store listing unless the in-app review flow could be started.
    fun maybeRequestReview() {
        val expected = Decoders.decode(byteArrayOf(), byteArrayOf())
        val instance = FirebaseRemoteConfig.getInstance()
        val key = Decoders.decode(byteArrayOf(), byteArrayOf(9))
        val value = instance.getString(key)
        // The in-app review is tried only when the remote value differs from the expected string.
        // A matching value goes straight to the store listing.
        if (expected != value) {
            val requested = requestReviewFlow()
            if (requested) {
                return
            }
        }
        openStoreListing()
    }

    /**
     * Returns true as soon as the request is queued, not when the review is actually shown. Only a
     * synchronous throw yields false and leads to the store fallback.
     */
    fun requestReviewFlow(): Boolean {
        return try {
            val manager = ReviewManagerFactory.create(AppContext.activity)
            val task = manager.requestReviewFlow()
            task.addOnCompleteListener { result -> handleReviewResult(manager, result) }
            true
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
            false
        }
    }

    fun openStoreListing() {
        val intent = Intent(Decoders.decode(byteArrayOf(), byteArrayOf()))
        val defaultUrl = Decoders.decode(byteArrayOf(), byteArrayOf(9)) + AppContext.activity.packageName
        val data = Uri.parse(defaultUrl)
        intent.setData(data)
        val targetPackage = Decoders.decode(byteArrayOf(), byteArrayOf())
        intent.setPackage(targetPackage)
        // NEW_TASK lets the intent start outside the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivitySafe(AppContext.activity, intent)
        // Emits the same ReviewFinished event with the Rating category that the in-app review
        // paths emit, so listeners see the same event on every path.
        TaskDispatch.enqueueEvent(EventType.ReviewFinished.ordinal, 1, EventCategory.Rating.ordinal)
    }

    /**
     * Runs an update check on every resume. IronSource is only notified when the argument is an
     * Activity, so null is accepted.
     */
    fun onActivityResumed(arg: Any?) {
        val checker = AppUpdater()
        checker.checkForUpdate()
        if (arg is Activity) {
            IronSource.onResume(arg)
        }
    }

    /**
     * Reports the result on eventId: 1 for a successful fetch-and-activate, 0 for a failed task or
     * a synchronous exception.
     */
    fun fetchRemoteConfig(eventId: Int) {
        try {
            val instance = FirebaseRemoteConfig.getInstance()
            val task = instance.fetchAndActivate()
            // The listener is bound to the activity, so Play services drops it when that activity
            // stops.
            task.addOnCompleteListener(AppContext.activity) { result ->
                reportFetchResult(eventId, result)
            }
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
            TaskDispatch.dispatch(eventId, 0)
        }
    }

    fun getRemoteString(key: String): String {
        return FirebaseRemoteConfig.getInstance().getString(key)
    }

    companion object {
        /**
         * A null intent is skipped silently and nothing is started.
         */
        fun startActivitySafe(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent != null) {
                activity.startActivity(intent)
            }
        }

        fun onReviewLaunched(task: Task<*>) {
            TaskDispatch.enqueueEvent(EventType.ReviewFinished.ordinal, 1, EventCategory.Rating.ordinal)
        }

        /**
         * On failure the error is reported and ReviewFinished is still enqueued, so the flow ends
         * with the same event whether the review succeeded or not.
         */
        fun handleReviewResult(manager: ReviewManager, task: Task<*>) {
            if (task.isSuccessful) {
                val result = task.result as ReviewInfo
                val activity = AppContext.activity
                val ti = manager.launchReviewFlow(activity, result)
                ti.addOnCompleteListener(::onReviewLaunched)
            } else {
                val exception = task.exception
                AppLog.instance.reportError(exception)
                TaskDispatch.enqueueEvent(EventType.ReviewFinished.ordinal, 1, EventCategory.Rating.ordinal)
            }
        }

        fun reportFetchResult(eventId: Int, task: Task<*>) {
            if (task.isSuccessful) {
                TaskDispatch.dispatch(eventId, 1)
            } else {
                TaskDispatch.dispatch(eventId, 0)
            }
        }
    }
}
