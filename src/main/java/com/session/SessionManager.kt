/*
 * Runs a sign-in flow for a session. start loads or creates a stored session id, saves it on
 * AppConfig.bus, tracks an event and calls begin. begin subscribes a handler on the TaskDispatch
 * queue and calls fetch. fetch reports back under the subscription id: 1 asks for a retry, null
 * ends the flow, and otherwise it signs in with the returned token. An AuthUser result goes on to
 * onEvent, which logs in through the bus and hands later results to SessionSync. The atomic
 * needsTracking flag is shared by the subscriber and fetch, so sendByType in fetch runs only while
 * the flag is still set.
 */
package com.session

import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.atomic
import kotlin.time.Duration.Companion.seconds

class SessionManager(private val store: AccountModule, private val flowType: Int = EventType.LOGIN.ordinal) {
    companion object {
        private val logger = TaggedLogger(SessionManager::class)
    }
    fun start(isAppOpen: Boolean) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        // loadSession returns the id, a start time and a new-session flag, so cls is the id string
        // and name is the Long time, saved paired with true.
        val (cls, name, isNew) = loadSession()
        AppConfig.bus.saveSession(cls, name to true)
        val appInForeground = AppConfig.started.value
        // When AppConfig.started is false, sendByType runs here and begin gets false, so neither
        // fetch nor the null branch sends again.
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
        begin(cls, appInForeground, isNew)
    }
    /**
     * Returns a stored session if its value splits into two non-empty parts: the second part is
     * the id and the first is parsed as the start time. Otherwise it makes a new id, stores
     * "time^id" and returns it with isNew true.
     */
    fun loadSession(): Triple<String, Long, Boolean> {
        val stored = KeyValueStore.getInstance()!!.getString(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
        if (!stored.isNullOrEmpty()) {
            val parts = stored.split(*charArrayOf(), limit = 2)
            if (parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty()) {
                val parsedTime = parts[0].toLongOrNull()
                // A non-numeric time still counts as an existing session and falls back to the
                // current time.
                val startTime = parsedTime ?: System.currentTimeMillis()
                return Triple(parts[1], startTime, false)
            }
        }
        val name = SignInManager.generateUniqueId(AppConfig.store.trackingId)
        val now = System.currentTimeMillis()
        KeyValueStore.getInstance()!!.putString(
            ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)),
            "$now^$name",
            true
        )
        return Triple(name, now, true)
    }
    fun begin(date: String, isAppOpen: Boolean, isFirstSession: Boolean) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
        val needsTracking = atomic(isAppOpen)
        var attempts = 0
        // The limit handed to the subscription is 1 only when the app is open and this is a first
        // session, and Int.MAX_VALUE in every other case.
        val maxRetries = if (isAppOpen && isFirstSession) 1 else Int.MAX_VALUE
        val requestId = TaskDispatch.getQueue()
            .subscribeWithId<Any?>(maxRetries) { retryCount, result, callbacks ->
                attempts++
                when (result) {
                    // A null result ends the subscription and sends the default event if tracking
                    // has not happened yet.
                    null -> {
                        callbacks.bus.unsubscribe(retryCount)
                        if (needsTracking.value) {
                            store.sendDefault()
                        }
                    }
                    // A result of 1 means fetch got no event, so it fetches again after 3 seconds
                    // unless retryCount is -1.
                    1 -> {
                        if (retryCount != -1) {
                            Dispatcher.postDelayed(3.0.seconds) {
                                fetch(date, needsTracking, retryCount)
                            }
                        }
                    }
                    is Throwable -> {
                        // Report the first failure and every fifth one after it
                        if (attempts % 5 == 1) {
                            AppLog.instance.reportError(
                                LogEntry(
                                    ByteDecoder.decode(byteArrayOf(), byteArrayOf(9)),
                                    ByteDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                            "$attempts," +
                                            result.message,
                                    result
                                ), true
                            )
                        }
                        // Retries after a failure follow the same 3-second rule as the result 1.
                        if (retryCount != -1) {
                            Dispatcher.postDelayed(3.0.seconds) {
                                fetch(date, needsTracking, retryCount)
                            }
                        }
                    }
                    is AuthUser -> {
                        // Receiving the user ends the retry loop before login continues in
                        // onEvent.
                        callbacks.bus.unsubscribe(retryCount)
                        onEvent(result)
                    }
                }
            }
        // The first fetch uses the id returned by subscribeWithId, so everything fetch dispatches
        // reaches the handler above.
        fetch(date, needsTracking, requestId)
    }

    /**
     * Asks FetchClient for an event for this session id and sends the outcome to the subscriber
     * registered under requestId.
     */
    private fun fetch(date: String, needsTracking: AtomicBoolean, requestId: Int) {
        FetchClient().fetch(date, 1) { event ->
            if (event == null) {
                TaskDispatch.dispatch(requestId, 1, true)
                return@fetch
            }
            // If the bus token has moved away from this session id, null is dispatched to stop the
            // flow.
            if (date != AppConfig.bus.getToken()) {
                TaskDispatch.dispatch(requestId, null, true)
                return@fetch
            }
            AppConfig.bus.tryBeginSession(event.name, event.url)
            // The flag is cleared after sending, so later retries and the null branch don't send
            // again.
            if (needsTracking.value) {
                store.sendByType()
                needsTracking.value = false
            }
            store.sessionState.signInWithCustomToken(event.token, requestId)
        }
    }

    fun onEvent(event: AuthUser) {
        val date = AccountManager.encodeUserId(event.uid)
        val requestId = AppConfig.bus.loginWith(
            date,
            false,
            event,
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
        // loginWith returns a Boolean here, and only when it is true is a ProfileRequest with the
        // uid and a bus snapshot enqueued.
        if (requestId) {
            TaskDispatch.dispatch(
                EventType.ENQUEUE.ordinal,
                SendQueue.ProfileRequest(
                    event.uid,
                    AppConfig.bus.snapshot()
                )
            )
        }
        logger.logDebug {
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        TaskDispatch.dispatch(EventType.n.ordinal, 1)
        // Each later String? result makes a new SessionSync for this encoded id, and the
        // subscription handle is given to event.setListener.
        val bak = TaskDispatch.getQueue().subscribe<String?> { type, result, callbacks ->
            SessionSync(store, flowType).requestSession(date, result, false)
        }
        event.setListener(bak)
    }

}
