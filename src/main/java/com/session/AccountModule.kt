/*
 * Serves the account requests on the bus: a login by provider name, a plain login, an anonymous
 * sign-in, and subscriptions to the account status. getStages builds these stages and hands them
 * to ChannelController, so the handlers exist only after it has run. Each sign-in subscribes a
 * result id on the bus and starts the flow on SignInManager. onSignedIn then turns the result into
 * a SignInFlow or an error code for the request. Status listeners are kept in a list and are told
 * the current AccountStatus when they subscribe and again on each send.
 */
package com.session

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The account module: the sign-in requests, the account status listeners and the provider links. */
class AccountModule : SinkProvider {
    internal val sessionState = SignInManager(this)
    private val listeners = mutableListOf<(Int, String, AccountStatus) -> Unit>()

    override fun getStages(): List<PipelineStage<*, *>> = mutableListOf<PipelineStage<*, *>>(
        FlagStage<String?>(EventType.LOGIN.ordinal, { id, name, _ -> login(id, name) }, Flags::update),
        FlagStage<Boolean>(EventType.LOGIN_WITH_FLAG.ordinal, { id, _, _ -> login(id, null) }, Flags::update),
        FlagStage<Any?>(EventType.ANONYMOUS.ordinal, { id, _, w -> signInAnonymously(id, w) }, Flags::update),
        EventQueue<(Int, String, AccountStatus) -> Unit>(EventType.ACCOUNT_STATUS.ordinal) { _, listener, _ ->
            listeners.add(listener)
            // A new listener hears the current status at once, so it does not have to wait for the
            // next change.
            listener(1, "", status())
        }
    ).also { ChannelController(this).registerHandlers(it) }

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    /** Signs in with the named provider, else goes on with the signed-in user or the device's guest session. */
    private fun login(requestId: Int, name: String?) {
        val current = SignInManager.getCurrentUserInfo()
        if (!name.isNullOrEmpty()) {
            val type = SignInProvider.parse(name)
            // An unknown provider name answers the request with PROVIDER_NOT_SUPPORTED. Matching
            // ignores case, so "facebook" finds FACEBOOK.
            if (type == null) {
                Responder.enqueueEvent(requestId, 0, ErrorCode.PROVIDER_NOT_SUPPORTED.ordinal)
                return
            }
            // The provider's result comes back to this id and is labelled with the provider's enum
            // name, for example "PLAY_GAMES".
            val id = Responder.getQueue().subscribe<Any?> { _, result, _ -> onSignedIn(requestId, result, type.name) }
            sessionState.startProviderFlow(id, type)
        } else if (current != null) {
            // With no provider named but a user already signed in, the session resumes under the
            // stored account type, or under ANONYMOUS when none is stored.
            SignInFlow(this, requestId).signIn(current, Diagnostics.bus.getAccountType() ?: EventType.ANONYMOUS.name)
        } else {
            SessionManager(this, requestId).start(false)
        }
    }

    private fun signInAnonymously(requestId: Int, state: StateWrapper) {
        val id = state.bus.subscribe<Any?> { _, result, _ -> onSignedIn(requestId, result, EventType.ANONYMOUS.name) }
        sessionState.signInAnonymously(id)
    }

    private fun onSignedIn(requestId: Int, result: Any?, method: String) {
        if (result is AuthUser) {
            SignInFlow(this, requestId).signIn(result, method)
            return
        }
        // Only a CodedException carrying the CANCELLED ordinal answers CANCELLED; every other
        // result, null included, answers FAILED.
        val cancelled = (result as? CodedException)?.code == ErrorCode.CANCELLED.ordinal
        Responder.enqueueEvent(requestId, 0, if (cancelled) ErrorCode.CANCELLED.ordinal else ErrorCode.FAILED.ordinal)
    }

    /**
     * Both values are read from Diagnostics.bus on every call, so the status reflects the latest
     * sign-in.
     */
    fun status() = AccountStatus(Diagnostics.bus.getAccountType(), Diagnostics.bus.getLoggedIn())

    private fun notifyStatus(status: AccountStatus) = listeners.forEach { it(1, "", status) }

    /** Tells the listeners the state of the current session. */
    fun sendByType() = notifyStatus(status())

    /** Tells the listeners that no session could be had. */
    fun sendDefault() = notifyStatus(AccountStatus(null, false))

    fun trackFlow(flowType: Int) = sendByType()

    /** Drops the cached account before switching to another one. */
    fun refreshConfig() = Diagnostics.bus.clear()

    fun trackEvent(action: String, label: String, isNewUser: Boolean) {
        FirebaseAnalytics.getInstance(AppContext.applicationContext).logEvent(action, Bundle().apply {
            putString(EventKey.METHOD.name, label)
            putBoolean(EventKey.STATUS.name, isNewUser)
        })
    }
}
