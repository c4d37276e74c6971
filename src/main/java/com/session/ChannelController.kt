/*
 * Handles provider-linking events from a pipeline and answers each request id through Responder
 * with a status and an ErrorCode ordinal. A link request goes from connect to release, which
 * starts the provider flow. If that flow reports code 2, the provider and its extra data wait in
 * pendingRequest until a confirmation event reaches onResult. onResult then cancels the link, or
 * finishes it and signs in. pendingRequest is the only shared state and holds at most one waiting
 * link, so a newer pending result replaces an older one.
 */
package com.session

internal class ChannelController(private val session: AccountModule) {

    /**
     * Set only by release on code 2 and cleared by every onResult call, so one confirmation
     * consumes the latest waiting link at most once.
     */
    private var pendingRequest: Pair<SignInProvider, Any?>? = null

    fun registerHandlers(pipeline: MutableList<PipelineStage<*, *>>) {
        // Each stage pairs an EventType ordinal with its handler and Flags::update, routing
        // LINK_PROVIDER, CONFIRM_PROVIDER and UPDATE_PROVIDER events.
        pipeline.add(FlagStage(EventType.LINK_PROVIDER.ordinal, ::connect, Flags::update))
        pipeline.add(FlagStage(EventType.CONFIRM_PROVIDER.ordinal, ::onResult, Flags::update))
        pipeline.add(FlagStage(EventType.UPDATE_PROVIDER.ordinal, ::send, Flags::update))
    }

    /** Starts linking [index] and answers [requestId] with the outcome; a pending outcome is kept for [onResult]. */
    private fun release(requestId: Int, index: SignInProvider, pipeline: Completion) {
        val callback = pipeline.bus.subscribe<Pair<Int, Any?>> { _, result, _ ->
            val (code, extra) = result
            // Code 1 means linked and 2 means awaiting confirmation; any other code, for example
            // 3, answers status 0 with FAILED.
            when (code) {
                1 -> {
                    Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
                    if (index == SignInProvider.FACEBOOK) {
                        AuthHelper.checkFacebookPermissions()
                    }
                    val cr = AppConfig.bus
                    val nick = cr.getNickname()
                    // Only with no nickname but a non-empty photo URL does it ask the current user
                    // to reauthenticate and send the returned pair as a PAGE_LINK event.
                    if (nick.isNullOrEmpty()) {
                        val photo = cr.getPhotoUrl()
                        if (!photo.isNullOrEmpty()) {
                            val user = SignInManager.getCurrentUserInfo()
                            val sp = user?.reauthenticate(index)
                            if (sp == null) {
                                logger.logWarning { Decoders.decode(byteArrayOf(), byteArrayOf()) }
                            } else {
                                Responder.enqueueWithCallback<PageLink, Any>(EventType.PAGE_LINK.ordinal, PageLink(sp.first, sp.second)) { status, _, _ ->
                                    logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) + status }
                                }
                            }
                        }
                    }
                }
                2 -> {
                    pendingRequest = Pair(index, extra)
                    Responder.enqueueEvent(requestId, 2, ErrorCode.PENDING.ordinal)
                }
                else -> Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
            }
        }
        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        // The subscribed callback is handed to the provider flow, which reports the (code, extra)
        // pair back to it.
        session.sessionState.startLoggedProviderFlow(callback, index)
    }

    /** Checks the requested provider and links it unless it is already linked. */
    private fun connect(requestId: Int, raw: String, pipeline: Completion) {
        val provider = SignInProvider.parse(raw)
        if (provider == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.INVALID_PROVIDER.ordinal)
            return
        }
        // Matches the raw string rather than the parsed provider; an already linked provider
        // answers success without starting a flow.
        if (AuthHelper.getLinkedProviderIds().contains(raw)) {
            logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) + raw }
            Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            return
        }
        // The first lambda starts the link and the second answers UNAVAILABLE, whichever of them
        // submit invokes.
        AuthHelper.submit(
            { release(requestId, provider, pipeline) },
            { Responder.enqueueEvent(requestId, 0, ErrorCode.UNAVAILABLE.ordinal) },
        )
    }

    /** Completes or cancels the link that is waiting for confirmation. */
    private fun onResult(requestId: Int, isSuccess: Boolean, pipeline: Completion) {
        val pending = pendingRequest
        // Cleared before any check, so a missing, declined or failed confirmation cannot be
        // applied twice.
        pendingRequest = null
        if (pending == null) {
            logger.logWarning { Decoders.decode(byteArrayOf(), byteArrayOf()) }
            Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
            return
        }
        if (!isSuccess) {
            // Declining cancels the waiting provider yet still answers SUCCESS, because the
            // cancellation itself completed.
            session.sessionState.cancelProvider(pending.first)
            Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            return
        }

        val callback = pipeline.bus.subscribe<Pair<Int, AuthUser>> { _, result, _ ->
            val (code, user) = result
            logger.logInfo { Decoders.decode(byteArrayOf(), byteArrayOf()) + code }
            when {
                code == 1 -> {
                    // The config is refreshed before SignInFlow signs the returned user in under
                    // the provider's name.
                    session.refreshConfig()
                    SignInFlow(session, requestId).signIn(user, pending.first.name)
                }
                else -> Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
            }
        }

        session.sessionState.handleCredential(callback, pending.first, pending.second)
    }

    /** Signs the current user in with the requested provider. */
    private fun send(requestId: Int, raw: String, pipeline: Completion) {
        val user = SignInManager.getCurrentUserInfo()
        // The user check comes first, so a bad provider string with no current user reports
        // UNAVAILABLE rather than INVALID_PROVIDER.
        if (user == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.UNAVAILABLE.ordinal)
            return
        }
        val provider = SignInProvider.parse(raw)
        if (provider == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.INVALID_PROVIDER.ordinal)
            return
        }
        val callback = pipeline.bus.subscribe<Boolean> { _, isSuccess, _ ->
            if (isSuccess) Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            else Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
        }
        // The callback maps true to status 1 with SUCCESS and false to status 0 with FAILED.
        user.linkCredential(provider, callback)
    }

    companion object {
        private val logger = Logger(AnalyticsTracker::class)
    }
}
