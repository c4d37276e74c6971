/*
 * Exposes the SDK's public entry points as static JVM methods, and most of them only hand the call
 * off as an event. Most methods log a debug line through Napier, then pass an EventType ordinal,
 * an optional argument and a result callback to TaskDispatch. The ShowRequest and Outcome paths go
 * to EventScheduler instead. Many methods are thin aliases that fill in fixed arguments and
 * forward to another method here, so the real sending happens in a smaller set such as
 * sendWithoutUnion, sendPairWithUnion, sendFlagged, queryUnion and the login variants. Loading the
 * object first asks for AppInitializer.init on the main thread, and the only state held here is
 * the lazy store behind fetchValue and putValue.
 */
package com.session

import com.session.AdUnit.AdUnitBuilder
import com.session.AdUnit.BannerPosition
import com.session.BasePageLoader.Outcome
import com.session.BasePageLoader.ShowRequest
import io.github.aakira.napier.Napier

/**
 * Singleton facade for SDK operations.
 */
object SdkFacade {

    /**
     * Runs once, on the first access to the object from any entry point, so the main-thread init
     * request is issued before the body of that first call runs.
     */
    init {
        // Schedule SDK initialization through the dispatcher
        Dispatcher.runOnMainThread { AppInitializer.init() }
    }

    /**
     * Lazily created key-value storage.
     */
    internal val store: KeyValueStore by lazy {
        // Kotlin's default lazy mode is synchronized, so concurrent first calls to fetchValue and
        // putValue still build a single KeyValueStore, and it is not built until one of them runs.
        KeyValueStore(Decoders.decode(byteArrayOf(), byteArrayOf()))
    }

    @JvmStatic
    fun sendCallback(name: String, callback: (Int, String, String) -> Unit) {
        // Enqueues with retry set to true, whereas requestWithUnion dispatches without setting
        // retry and sendPairFlagged submits with the caller's flag.
        EventScheduler.enqueue(ShowRequest(name = name, callback = callback, retry = true))
    }

    @JvmStatic
    fun sendWithDetail(name: String, callback: (Int, String, Account) -> Unit) {
        // Passes a null status callback, so only the LOGIN event is queued and no ACCOUNT_STATUS
        // request follows.
        customLoginWithStatus(name, callback, null)
    }

    @JvmStatic
    fun sendPairCallback(name: String, callback: (Int, String, String) -> Unit) {
        // The name lands in the camera slot of sendAllStatus, which is the value sendPairFlagged
        // actually sends, and the retry flag ends up false.
        sendAllStatus("", name, callback)
    }

    @JvmStatic
    fun sendFlagsConfig(name: String, callback: (Int, String, CountRecord) -> Unit) {
        // Wraps the plain name in a FlagsConfig so it shares the FLAGS_CONFIG path with
        // sendRequestObj.
        sendRequestObj(FlagsConfig(name), callback)
    }

    @JvmStatic
    fun sendWithCode(name: String, callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Events are keyed by the enum ordinal, so reordering the EventType constants changes the
        // number sent here and must stay in step with whatever reads it.
        TaskDispatch.enqueueWithCallback(EventType.LINK_PROVIDER.ordinal, name, callback)
    }

    @JvmStatic
    fun sendWithFallback(name: String, callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Identical to sendWithCode except that the event is UPDATE_PROVIDER.
        TaskDispatch.enqueueWithCallback(EventType.UPDATE_PROVIDER.ordinal, name, callback)
    }

    @JvmStatic
    fun getSessionId(): String {
        return AppUtils.getSessionId()
    }

    @JvmStatic
    fun requestWithIndex(name: String?, callback: (Int, String, Int) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The name may be null; requestItemList relies on this and always sends null.
        TaskDispatch.enqueueWithCallback(EventType.INDEX.ordinal, name, callback)
    }

    @JvmStatic
    fun sendIndexed(callback: (Int, String, String) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // enqueueCallback has no argument slot, unlike enqueueWithCallback, so only the event and
        // the callback go out.
        TaskDispatch.enqueueCallback(EventType.INDEXED.ordinal, callback)
    }

    @JvmStatic
    fun requestRefresh() {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Code 1 is treated as success: a result of 1 shows the REFRESH_DONE resource text, and
        // any other code, for example 0, shows the message that came back with the result.
        TaskDispatch.enqueueCallback(EventType.SESSION.ordinal) { code: Int, message: String, _: Any? ->
            if (code != 1) {
                AppUtils.showMessage(message)
            } else {
                AppUtils.showMessage(ResourceLookup.lookup(ErrorCode.REFRESH_DONE))
            }
        }
    }

    @JvmStatic
    fun flushPending() {
        // Without a callback, queryUnion still dispatches the outcome, but the result is dropped.
        queryUnion("", null)
    }

    @JvmStatic
    fun clearAll() {
        // The result of requestCancel is only written to the info log and never reaches the
        // caller.
        requestCancel("")
    }

    @JvmStatic
    fun getCount(): Int {
        // Reads the limit from EventScheduler; no state is kept in this object.
        return EventScheduler.currentLimit()
    }

    @JvmStatic
    fun sendAnonymous(callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Sends a null argument, so the event carries only its type and the callback.
        TaskDispatch.enqueueWithCallback(EventType.ANONYMOUS.ordinal, null, callback)
    }

    @JvmStatic
    fun getVersionName(): String {
        return DeviceInfo.getAppVersion()
    }

    @JvmStatic
    fun sendWithTag(tag: String, callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        TaskDispatch.enqueueWithCallback(EventType.TAG.ordinal, tag, callback)
    }

    @JvmStatic
    fun launchReviewPrompt() {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The ReviewFinished result is ignored apart from an info log line.
        TaskDispatch.enqueueCallback(EventType.ReviewFinished.ordinal) { _: Int, _: String, _: Any? ->
            Napier.i(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        }
    }

    @JvmStatic
    fun getUserProfile(): Profile {
        // Every field is read fresh from AppConfig.bus on each call. A missing user id or nickname
        // becomes an empty string, the token passes through SessionStore.decodeToken, and bio
        // takes the photo URL as returned.
        return Profile(
                userId = AppConfig.bus.getUserId() ?: "",
                userName = AppConfig.bus.getNickname() ?: "",
                authToken = SessionStore.decodeToken(AppConfig.bus.getToken()),
                bio = AppConfig.bus.getPhotoUrl(),
                activeStatus = AppConfig.bus.getLoggedIn()
        )
    }

    @JvmStatic
    fun getChannelName(): String {
        return AppUtils.getAltHost()
    }

    @JvmStatic
    fun requestByScope(name: String, callback: (Int, String, String) -> Unit) {
        // The name goes in as the second argument, so requestWithUnion builds its ShowRequest from
        // it.
        requestWithUnion("", name, callback)
    }

    @JvmStatic
    fun sendDefault(name: String) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Uses dispatch with no callback, so the caller gets no result for this event.
        TaskDispatch.dispatch(EventType.DEFAULT_TEXT.ordinal, name)
    }

    @JvmStatic
    fun sendWithPrefix(name: String? = null) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The name defaults to null, so Java callers using the @JvmStatic form must pass it
        // explicitly.
        TaskDispatch.dispatch(EventType.PREFIX.ordinal, name)
    }

    @JvmStatic
    fun sendPair(callback: (Int, String, List<ConfigEntry>) -> Unit) {
        // Shorthand for sendFlagged with the flag off.
        sendFlagged(false, callback)
    }

    @JvmStatic
    fun requestAll(callback: (Int, String, AccountStatus) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Here the callback itself is the dispatched argument, rather than being passed through
        // enqueueWithCallback.
        TaskDispatch.dispatch(EventType.ACCOUNT_STATUS.ordinal, callback)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun storeEntry(key: String, value: String) {
        // Builds one AdUnit from the key at the DEFAULT position with no column.
        sendPairWithUnion(key, value, BannerPosition.DEFAULT)
    }

    // The second argument is accepted but not used; only the first one builds the unit.
    @Deprecated("unionId not support")
    @JvmStatic
    fun sendPairWithUnion(
            name: String,
            camera: String,
            position: BannerPosition,
            column: Int? = null
    ) {
        // The position is set through the builder chain and the nullable column through the
        // property, then exactly one AdUnit is built and wrapped in a single-element list.
        val entry = AdUnitBuilder(name).position(position)
        entry.column = column
        sendList(listOf(entry.build()))
    }

    @JvmStatic
    fun sendUnit(name: String, position: BannerPosition, column: Int? = null) {
        // Same build as sendPairWithUnion without the extra string argument; a null column is
        // passed on unchanged.
        val entry = AdUnitBuilder(name).position(position)
        entry.column = column
        sendList(listOf(entry.build()))
    }

    @JvmStatic
    fun sendRequest(name: String) {
        // Wraps the name in a Credential; sendResponse shows the message only when the result code
        // is not 1.
        sendResponse(Credential(name))
    }

    @JvmStatic
    fun requestByType(callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Result-only request with no argument, like requestWithHint and requestConfigMap.
        TaskDispatch.enqueueCallback(EventType.TYPE_REQUEST.ordinal, callback)
    }

    @JvmStatic
    fun pushDefault(zoom: String) {
        // Forwards with an empty second argument at the DEFAULT position.
        sendPairWithUnion(zoom, "", BannerPosition.DEFAULT)
    }

    @JvmStatic
    fun sendList(name: List<AdUnit>) {
        // Dispatches the list as given; every builder path in this object sends a list of exactly
        // one unit.
        TaskDispatch.dispatch(EventType.AD_UNITS.ordinal, name)
    }

    @JvmStatic
    fun logMessage(messages: List<String>) {
        // Fire-and-forget: no callback, so delivery failures are not reported here.
        TaskDispatch.dispatch(EventType.MESSAGES.ordinal, messages)
    }

    @JvmStatic
    fun logSingle(message: String) {
        // Wraps one message into a single-element list for logMessage.
        logMessage(listOf(message))
    }

    @JvmStatic
    fun logWithMap(event: String, map: Map<String, Any?>) {
        // The event name is appended to the debug line. Unlike most senders, this bypasses
        // TaskDispatch and goes straight to AppConfig.cache with a fixed true flag.
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) + event }
        AppConfig.cache.send(event, map, true)
    }

    @JvmStatic
    fun sendWithoutUnion(name: String, from: String?, amount: String?, callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Bundles the three values into one NamedValue. sendWithConfig passes nulls for from and
        // amount, and sendPairByCount passes its second string as from.
        TaskDispatch.enqueueWithCallback(EventType.y.ordinal, NamedValue(name, from, amount), callback)
    }

    // Only the second argument is sent; the first one is not used.
    @Deprecated("unionId not support")
    @JvmStatic
    fun sendPairFlagged(name: String, camera: String, withLog: Boolean, callback: (Int, String, String) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // withLog becomes the retry flag of the ShowRequest, and submit is used instead of enqueue
        // or dispatch.
        EventScheduler.submit(ShowRequest(name = camera, callback = callback, retry = withLog))
    }

    @JvmStatic
    fun sendPayload(link: PageLink, callback: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The PageLink object is sent unchanged as the event argument.
        TaskDispatch.enqueueWithCallback(EventType.PAGE_LINK.ordinal, link, callback)
    }

    @JvmStatic
    fun sendRequestObj(name: FlagsConfig, callback: (Int, String, CountRecord) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Shared by sendFlagsConfig; the callback's third value is typed as CountRecord.
        TaskDispatch.enqueueWithCallback(EventType.FLAGS_CONFIG.ordinal, name, callback)
    }

    @JvmStatic
    fun sendCode(easing: Int) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Fire-and-forget dispatch of the integer with no callback.
        TaskDispatch.dispatch(EventType.CODE.ordinal, easing)
    }

    @JvmStatic
    fun sendStatus(config: StatusReport) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Sends the StatusReport object as given, with no result callback.
        TaskDispatch.dispatch(EventType.STATUS_REPORT.ordinal, config)
    }

    @JvmStatic
    fun sendFlagged(includeFlag: Boolean, callback: (Int, String, List<ConfigEntry>) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) + includeFlag }
        // The argument is a Pair of the DEFAULT source and the caller's flag, for example
        // (DEFAULT, false) when called through sendPair.
        TaskDispatch.enqueueWithCallback(
                EventType.CONFIG_ENTRIES.ordinal,
                Pair(StatusReport.Source.DEFAULT, includeFlag),
                callback
        )
    }

    @JvmStatic
    fun sendResponse(r1: Credential) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Success (code 1) gives no feedback; only failures surface, as the returned message.
        TaskDispatch.enqueueWithCallback(EventType.CREDENTIAL.ordinal, r1) { code: Int, message: String, _: Any? ->
            if (code != 1) {
                AppUtils.showMessage(message)
            }
        }
    }

    @JvmStatic
    fun requestWithFallbacks(callback: (Int, String, Account) -> Unit) {
        // A null status callback means no ACCOUNT_STATUS request follows the login.
        loginWithStatus(callback, null)
    }

    @JvmStatic
    fun requestWithToken(callback: (Int, String, Account) -> Unit) {
        // Goes through the token login variant with no status request.
        customLoginTokenWithStatus(callback, null)
    }

    @JvmStatic
    fun fetchValue(key: String): String {
        // An absent key yields an empty string, so callers never receive null.
        return store.getString(key) ?: ""
    }

    @JvmStatic
    fun putValue(key: String, value: String) {
        // The value is written through the lazy store, which is created on first use.
        store.putString(key, value, true)
    }

    @JvmStatic
    fun getRecords(): List<String> {
        return AuthHelper.getRecords()
    }

    @JvmStatic
    fun requestItemList(callback: (Int, String, Int) -> Unit) {
        // Uses the null-name form of requestWithIndex.
        requestWithIndex(null, callback)
    }

    @JvmStatic
    fun requestDefault() {
        // Queues the event alone, with no argument and no callback.
        TaskDispatch.enqueueSingle(EventType.DEFAULT_REQUEST.ordinal)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun requestCancel(hostSegments: String) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Sends an Outcome with success false, and the callback only logs the returned code.
        EventScheduler.cancelRequest(Outcome(success = false)) { code: Int, _: String, _: String ->
            Napier.i(tag = Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))) {
                Decoders.decode(byteArrayOf(), byteArrayOf()) + code
            }
        }
    }

    @JvmStatic
    fun reset() {
        // Same unsuccessful Outcome as requestCancel, but uses enqueueOutcome and logs both the
        // data and the code.
        EventScheduler.enqueueOutcome(Outcome(success = false)) { code: Int, _: String, data: String ->
            Napier.i(tag = Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9))) {
                Decoders.decode(byteArrayOf(), byteArrayOf()) + data +
                        Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)) + code
            }
        }
    }

    @JvmStatic
    fun requestWithHint(callback: (Int, String, PageMeta) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The result arrives typed as PageMeta.
        TaskDispatch.enqueueCallback(EventType.PAGE_META.ordinal, callback)
    }

    @JvmStatic
    fun sendWithConfig(name: String, callback: (Int, String, Any?) -> Unit) {
        // Both optional NamedValue fields are left null.
        sendWithoutUnion(name, null, null, callback)
    }

    @Deprecated(
            message = "fn not support",
            replaceWith = ReplaceWith("requestReview()", "com.w.Weston_SDK.requestReview")
    )
    @JvmStatic
    fun launchReviewWithAction(hey: (Int, String, Any?) -> Unit) {
        // Starts the review prompt, then reports code 1 with the UNSUPPORTED text and null data
        // through the main-thread dispatcher. The callback does not wait for ReviewFinished, so it
        // says nothing about how the prompt ended.
        launchReviewPrompt()
        Dispatcher.runOnMainThread {
            hey(1, ResourceLookup.lookup(ErrorCode.UNSUPPORTED), null)
        }
    }

    @JvmStatic
    fun sendCallbackWithoutName(callback: (Int, String, String) -> Unit) {
        // Forwards the caller's callback so the queryUnion outcome reaches it.
        queryUnion("", callback)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun queryUnion(name: String, callback: ((Int, String, String) -> Unit)? = null) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The ?.invoke call skips delivery when callback is null, which is how flushPending and
        // queryUnionSilently drop the result.
        EventScheduler.dispatchOutcome(Outcome(success = false)) { code: Int, message: String, data: String ->
            callback?.invoke(code, message, data)
        }
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun queryUnionSilently(name: String) {
        // The same as queryUnion with no callback.
        queryUnion(name, null)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun requestWithUnion(unionId: String, name: String, callback: (Int, String, String) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Builds the ShowRequest without a retry argument, so retry keeps its ShowRequest default.
        EventScheduler.dispatch(ShowRequest(name = name, callback = callback))
    }

    @JvmStatic
    fun requestWithFlagAndLog(withLog: Boolean, callback: (Int, String, Account) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) + withLog }
        // The flag is appended to the debug line and sent as the LOGIN_WITH_FLAG argument.
        TaskDispatch.enqueueWithCallback(EventType.LOGIN_WITH_FLAG.ordinal, withLog, callback)
    }

    @JvmStatic
    fun sendPairByCount(name: String, camera: String, callback: (Int, String, Any?) -> Unit) {
        // The second string becomes the from field of NamedValue, and amount stays null.
        sendWithoutUnion(name, camera, null, callback)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun sendAllStatus(name: String, camera: String, callback: (Int, String, String) -> Unit) {
        // Always sends with the withLog flag off.
        sendPairFlagged(name, camera, false, callback)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun pushIndexed(zoom: String, camera: String, i: Int) {
        // The integer becomes the AdUnit column; the position is fixed at DEFAULT.
        sendPairWithUnion(zoom, camera, BannerPosition.DEFAULT, i)
    }

    @JvmStatic
    fun sendWithCallback(callback: (Int, String, String) -> Unit) {
        // The name comes from Decoders rather than from the caller, and sendCallback then queues
        // it with retry on.
        sendCallback(Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)), callback)
    }

    @JvmStatic
    fun requestItems(ids: List<String>, callback: (Int, String, List<ItemDetail>) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The id list is sent as given, and the results come back as ItemDetail entries.
        TaskDispatch.enqueueWithCallback(EventType.ITEM_DETAILS.ordinal, ids, callback)
    }

    @JvmStatic
    fun requestConfigMap(callback: (Int, String, Map<String, String>) -> Unit) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The result is delivered as a string map.
        TaskDispatch.enqueueCallback(EventType.CONFIG_MAP.ordinal, callback)
    }

    @Deprecated("use login(fn)")
    @JvmStatic
    fun loginWithStatus(
            callback: (Int, String, Account) -> Unit,
            statusCallback: ((Int, String, AccountStatus) -> Unit)?
    ) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The login is handed off before the status request, which is only issued when
        // statusCallback is non-null. The three login variants differ only in the argument they
        // send: null here, the caller's name in customLoginWithStatus, and a Decoders-built value
        // in customLoginTokenWithStatus.
        TaskDispatch.enqueueWithCallback(EventType.LOGIN.ordinal, null, callback)
        if (statusCallback != null) {
            requestAll(statusCallback)
        }
    }

    @Deprecated("use customLogin(type, fn)")
    @JvmStatic
    fun customLoginWithStatus(
            name: String,
            callback: (Int, String, Account) -> Unit,
            statusCallback: ((Int, String, AccountStatus) -> Unit)?
    ) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // Same as loginWithStatus but sends the caller's name as the LOGIN argument.
        TaskDispatch.enqueueWithCallback(EventType.LOGIN.ordinal, name, callback)
        if (statusCallback != null) {
            requestAll(statusCallback)
        }
    }

    @Deprecated("use customLoginToken(fn)")
    @JvmStatic
    fun customLoginTokenWithStatus(
            callback: (Int, String, Account) -> Unit,
            statusCallback: ((Int, String, AccountStatus) -> Unit)?
    ) {
        Napier.d(tag = SdkFacade::class.simpleName) { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The LOGIN argument is produced by Decoders instead of coming from the caller.
        TaskDispatch.enqueueWithCallback(
                EventType.LOGIN.ordinal,
                Decoders.decoder.decode(byteArrayOf(), byteArrayOf(9)),
                callback
        )
        if (statusCallback != null) {
            requestAll(statusCallback)
        }
    }

    fun logInfo() {
        // Not marked @JvmStatic, so Java callers must reach it through SdkFacade.INSTANCE.
        Napier.i { SdkFacade::class.simpleName + Decoders.decode(byteArrayOf(), byteArrayOf()) }
    }
}
