package com.session

import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.atomic
import kotlin.time.Duration.Companion.seconds

class SessionManager(private val store: AnalyticsTracker2) {
    companion object {
        private val logger = TaggedLogger(SessionManager::class)
    }
    fun start(isAppOpen: Boolean) {
        logger.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val (cls, name, isNew) = loadSession()
        AppConfig.sessionStore.putSession(cls, name to true)
        val appInForeground = AppConfig.inForeground.value
        if (!appInForeground) {
            store.sendByType()
        }
        store.trackEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)),
            (isNew)
        )
        begin(cls, appInForeground, isAppOpen)
    }
    fun loadSession(): Triple<String, Long, Boolean> {
        val stored = Preferences.getInstance().getString(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
        if (!stored.isNullOrEmpty()) {
            val parts = stored.split(*charArrayOf(), limit = 2)
            if (parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty()) {
                val parsedTime = parts[0].toLongOrNull()
                val startTime = parsedTime ?: System.currentTimeMillis()
                return Triple(parts[1], startTime, false)
            }
        }
        val name = SessionInfo.generate(AppConfig.device().id)
        val now = System.currentTimeMillis()
        Preferences.getInstance().putString(
            ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)),
            "$now^$name",
            true
        )
        return Triple(name, now, true)
    }
    fun begin(date: String, isAppOpen: Boolean, isFirstSession: Boolean) {
        logger.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val needsTracking = atomic(isAppOpen)
        var attempts = 0
        val maxRetries = if (isAppOpen && isFirstSession) 1 else Int.MAX_VALUE
        val requestId = TaskDispatch.getInstance()
            .enqueueCallback(maxRetries) { retryCount, result, callbacks ->
                attempts++
                when (result) {
                    null -> {
                        callbacks.tasks.complete(retryCount)
                        if (needsTracking.value) {
                            store.sendDefault()
                        }
                    }
                    1 -> {
                        if (retryCount != -1) {
                            Scheduler.schedule(3.0.seconds) {
                                fetch(date, needsTracking, retryCount)
                            }
                        }
                    }
                    is Throwable -> {
                        // Report the first failure and every fifth one after it
                        if (attempts % 5 == 1) {
                            ErrorReporter.report(
                                LogEntry(
                                    ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                                    ByteDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                            "$attempts," +
                                            result.message,
                                    result
                                )
                            )
                        }
                        if (retryCount != -1) {
                            Scheduler.schedule(3.0.seconds) {
                                fetch(date, needsTracking, retryCount)
                            }
                        }
                    }
                    is AuthUser -> {
                        callbacks.tasks.complete(retryCount)
                        onEvent(result)
                    }
                }
            }
        fetch(date, needsTracking, requestId)
    }

    private fun fetch(date: String, needsTracking: AtomicBoolean, requestId: Int) {
        FetchClient().fetch(date, 1) { event ->
            if (event == null) {
                TaskDispatch.enqueueEvent(requestId, 1, true)
                return@fetch
            }
            if (date != AppConfig.sessionStore.currentId()) {
                TaskDispatch.enqueueEvent(requestId, null, true)
                return@fetch
            }
            AppConfig.sessionStore.update(event.name, event.url)
            if (needsTracking.value) {
                store.sendByType()
                needsTracking.value = false
            }
            store.client.submit(event.token, requestId)
        }
    }

    fun onEvent(event: AuthUser) {
        val date = SessionStore.keyFor(event.id)
        val requestId = AppConfig.sessionStore.tryStore(
            date,
            false,
            event,
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
        if (requestId) {
            TaskDispatch.enqueueEvent(
                Responder.SESSION_UPDATED.ordinal,
                SendQueue.Request2(
                    event.id,
                    AppConfig.sessionStore.currentState()
                )
            )
        }
        logger.d {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        TaskDispatch.enqueueEvent(Responder.SESSION_STARTED.ordinal, 1)
        val bak = TaskDispatch.wrapCallback { type, result, callbacks ->
            SyncHelper(store).syncIfStale(date, result, false)
        }
        event.setListener(bak)
    }

}
