package com.session

/**
 * Handles the sign-in flow after authentication.
 */
open class SignInFlow(
    val session: AccountModule,
    private val flowType: Int = EventType.LOGIN.ordinal
) {

    companion object {
        private val logger = TaggedLogger(com.session.SignInFlow::class)
    }

    /**
     * Completes the sign-in process after successful authentication.
     * @param user The authenticated user
     * @param method The authentication method used
     */
    fun signIn(user: AuthUser, method: String) {
        // Encode the user's email
        val encodedEmail = AccountManager.encodeUserId(user.uid)
        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) + encodedEmail }

        // Queue the user's data when the login call asks for it
        if (Diagnostics.bus.loginWith(encodedEmail, true, user, method)) {
            TaskDispatch.dispatch(EventType.ENQUEUE.ordinal,
                SendQueue.ProfileRequest(user.uid, Diagnostics.bus.snapshot()))
        }

        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) }
        TaskDispatch.dispatch(EventType.n.ordinal, 1)

        AuthHelper.logoutIfAccountMismatch()
        if (method == Decoders.decode(byteArrayOf(), byteArrayOf(9))) {
            AuthHelper.checkFacebookPermissions()
        }
        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) + Diagnostics.bus.getEncodedToken() }

        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) + user.displayName }
        val finished = Diagnostics.initialized.value
        val hasDisplayName = !Diagnostics.bus.getDisplayName().isNullOrEmpty()

        // Track user authentication with analytics
        session.trackEvent(
            action = method,
            label = Diagnostics.bus.getAccountType() ?: method,
            isNewUser = user.isNewUser
        )

        // The session request only syncs when no flow event had to be reported here
        val syncAfterAuth = if (hasDisplayName || !finished) {
            session.trackFlow(flowType)
            false
        } else {
            true
        }

        // Finalize login and sync session data
        user.setListener(TaskDispatch.getQueue().subscribe<String?> { _, authToken, _ ->
            SessionSync(session, flowType).requestSession(encodedEmail, authToken, syncAfterAuth)
        })
    }

    /**
     * Override in subclasses to handle completion logic.
     */
    open fun onFinished(finished: Boolean) {}
}
