/*
 * Finishes a sign-in in a fixed order: it answers the request, then calls sendByType on the
 * account module, then runs the optional sync. This way the caller has its account before any sync
 * starts.
 */
package com.session

/** Ends a sign-in: answers the request [flowType] with the account, tells the listeners, and syncs the session when asked. */
class SessionSync(private val session: AccountModule, private val flowType: Int = EventType.LOGIN.ordinal) {
    fun requestSession(sessionKey: String, authToken: String?, sync: Boolean) {
        if (authToken == null) {
            // A null token fails the request and skips both the notifications and the sync.
            Responder.enqueueEvent(flowType, 0, ErrorCode.FAILED.ordinal)
            return
        }
        val store = Diagnostics.bus
        Responder.dispatch(EventType.ERROR.ordinal, store.getToken())
        // The name falls back from the display name to the nickname, then to "".
        val account = Account(
            store.getDisplayName() ?: store.getNickname() ?: "",
            SessionStore.stripFilePrefix(sessionKey),
            authToken,
            store.getNickname(),
            store.getPhotoUrl()
        )
        Responder.enqueueEvent(flowType, 1, ErrorCode.SUCCESS.ordinal, account)
        session.sendByType()
        if (sync) syncIfStale(sessionKey, authToken, true)
    }
}
