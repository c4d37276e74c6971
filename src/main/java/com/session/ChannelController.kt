package com.session

internal class ChannelController(private val session: AnalyticsTracker) {

    private var pendingRequest: Pair<Credential, Any?>? = null

    fun registerHandlers(pipeline: MutableList<PipelineStage<*, *>>) {
        pipeline.add(FlagStage(EventType.LINK_PROVIDER.ordinal, ::connect, Flags::update))
        pipeline.add(FlagStage(EventType.CONFIRM_PROVIDER.ordinal, ::onResult, Flags::update))
        pipeline.add(FlagStage(EventType.UPDATE_PROVIDER.ordinal, ::send, Flags::update))
    }

    /** Starts linking [index] and answers [requestId] with the outcome; a pending outcome is kept for [onResult]. */
    private fun release(requestId: Int, index: Credential, pipeline: Completion) {
        val callback = pipeline.queue.enqueue<Pair<Int, Any?>> { _, result, _ ->
            val (code, extra) = result
            when (code) {
                1 -> {
                    Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
                    if (index == Credential.FACEBOOK) {
                        AuthHelper.checkFacebookPermissions()
                    }
                    val cr = AppConfig.bus
                    val nick = cr.nickname
                    if (nick.isNullOrEmpty()) {
                        val photo = cr.photoUrl
                        if (!photo.isNullOrEmpty()) {
                            val user = SignInService.getUser()
                            val sp = user?.reauthenticate(index)
                            if (sp == null) {
                                logger.w { Decoders.decode(byteArrayOf(), byteArrayOf()) }
                            } else {
                                Responder.enqueueWithCallback(EventType.SYNC_PROFILE.ordinal, PageLink(sp.first, sp.second)) { status, _, _ ->
                                    logger.i { Decoders.decode(byteArrayOf(), byteArrayOf()) + status }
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
        logger.d { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        session.sessionState.startLoggedProviderFlow(callback, index)
    }

    /** Checks the requested provider and links it unless it is already linked. */
    private fun connect(requestId: Int, raw: String, pipeline: Completion) {
        val provider = Credential.parse(raw)
        if (provider == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.INVALID_PROVIDER.ordinal)
            return
        }
        if (AuthHelper.getLinkedProviderIds().contains(raw)) {
            logger.d { Decoders.decode(byteArrayOf(), byteArrayOf()) + raw }
            Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            return
        }
        TaskRunner.run(
            { release(requestId, provider, pipeline) },
            { Responder.enqueueEvent(requestId, 0, ErrorCode.UNAVAILABLE.ordinal) },
        )
    }

    /** Completes or cancels the link that is waiting for confirmation. */
    private fun onResult(requestId: Int, isSuccess: Boolean, pipeline: Completion) {
        val pending = pendingRequest
        pendingRequest = null
        if (pending == null) {
            logger.w { Decoders.decode(byteArrayOf(), byteArrayOf()) }
            Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
            return
        }
        if (!isSuccess) {
            session.sessionState.cancelProvider(pending.first)
            Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            return
        }

        val callback = pipeline.queue.enqueue<Pair<Int, AuthUser>> { _, result, _ ->
            val (code, user) = result
            logger.i { Decoders.decode(byteArrayOf(), byteArrayOf()) + code }
            when {
                code == 1 -> {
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
        val user = SignInService.getUser()
        if (user == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.UNAVAILABLE.ordinal)
            return
        }
        val provider = Credential.parse(raw)
        if (provider == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.INVALID_PROVIDER.ordinal)
            return
        }
        val callback = pipeline.queue.enqueue<Boolean> { _, isSuccess, _ ->
            if (isSuccess) Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal)
            else Responder.enqueueEvent(requestId, 0, ErrorCode.FAILED.ordinal)
        }
        user.signInWith(provider, callback)
    }

    companion object {
        private val logger = Logger(AnalyticsTracker::class)
    }
}
