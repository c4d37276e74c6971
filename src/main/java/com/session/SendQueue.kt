/*
 * Serializes profile updates so only one is in flight at a time. Page-link events apply the title
 * and photo link to the shared session state, then post an ENQUEUE event. enqueue starts the
 * update if idle, or parks it as the single pending request. Each PROFILE_UPDATED acknowledgement
 * answers the current request, then sends the pending one, retries a failed one after a second, or
 * goes idle.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Sends profile updates one at a time. While an update is in flight only the newest
 * request is kept; a failed update with nothing newer waiting is retried after a second.
 */
class SendQueue {

    data class ProfileRequest(
        val text: String,
        val status: SessionInfo? = null,
        val tag: String? = null,
        var requestId: Int? = null
    ) {
        /**
         * Clearing requestId makes later calls no-ops, so a caller is answered at most once even
         * when the request is retried.
         */
        fun ack(success: Boolean) {
            val id = requestId ?: return
            Responder.dispatch(id, success)
            requestId = null
        }

        override fun toString(): String {
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + text + StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + status + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + tag + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + requestId + ")"
        }
    }

    /**
     * True from the moment an update is sent until an acknowledgement finds nothing left to send;
     * current is the request in flight and pending holds at most one waiting request.
     */
    private var busy = false
    private var current: ProfileRequest? = null
    private var pending: ProfileRequest? = null

    private fun sendRequest(requestId: Int, pageLink: PageLink, wrapper: StateWrapper) {
        var settings: SessionInfo? = null
        var changed = false

        // settings is captured only when the title changes, so a link-only update carries a null
        // status.
        if (!pageLink.title.isNullOrEmpty()) {
            AppConfig.bus.setNickname(pageLink.title)
            settings = AppConfig.bus.snapshot()
            changed = true
        }

        if (!pageLink.link.isNullOrEmpty()) {
            AppConfig.bus.setPhotoUrl(pageLink.link)
            changed = true
        }

        // With neither title nor link set there is nothing to send, and the caller is answered
        // with result 1 and NONE straight away.
        if (!changed) {
            Napier.w(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf()) , message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
            Responder.enqueueEvent(requestId, 1, ErrorCode.NONE.ordinal)
            return
        }

        // The subscription id becomes the request's requestId, so ProfileRequest.ack fires this
        // block with the update's outcome; only after success are the settings pushed, and a
        // result code of 1 counts as success.
        val statusCallback = wrapper.bus.subscribe<Boolean> { _, success, _ ->
            if (!success) {
                Napier.e(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) , message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
                Responder.enqueueEvent(requestId, 0, ErrorCode.REQUEST_FAILED.ordinal)
                return@subscribe
            }
            Responder.enqueueWithCallback<SyncStore.Settings2, Any>(EventType.SETTINGS_UPDATE.ordinal, SyncStore.Settings2(pageLink.title, pageLink.link, null), { resultCode, _, _ ->
                Napier.d(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) , message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + resultCode })
                Responder.enqueueEvent(requestId, resultCode, if (resultCode == 1) ErrorCode.NONE.ordinal else ErrorCode.REQUEST_FAILED.ordinal)
            })
        }

        // A missing token is treated as an empty string before its prefix is stripped.
        val sess = SessionStore.stripFilePrefix(AppConfig.bus.getToken() ?: "")
        Responder.dispatch(EventType.ENQUEUE.ordinal, ProfileRequest(sess, settings, pageLink.link, statusCallback), true)
    }

    private fun scheduleRequest(requestId: Int, pageLink: PageLink, wrapper: StateWrapper) {
        // The second block answers the caller with result 0 and TIMED_OUT.
        AuthHelper.submit({ sendRequest(requestId, pageLink, wrapper) }) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.TIMED_OUT.ordinal)
        }
    }

    /**
     * Example: A is in flight and B waits; when C arrives, B is acked false and C takes its place.
     */
    private fun enqueue(requestId: Int, request: ProfileRequest, wrapper: StateWrapper) {
        if (!busy) {
            busy = true
            current = request
            SignInManager.updateUserProfile(request.text, request.status, request.tag)
        } else {
            // A newer request replaces the waiting one, whose caller is answered that it was not sent
            pending?.ack(false)
            pending = request
        }
    }

    private fun onAck(callbackId: Int, success: Boolean, wrapper: StateWrapper) {
        // Assumes an update is in flight; with current null this throws.
        current!!.ack(success)
        var next = pending
        val delayed = if (next != null) {
            current = next
            pending = null
            false
        } else {
            // If it failed and nothing newer waits, current stays set and is resent after a delay.
            // Its requestId was already cleared, so the retry answers no caller.
            if (!success) {
                true
            } else {
                current = null
                false
            }
        }
        // current is null only after a success with nothing pending, which ends the busy period.
        val requestData = current ?: run {
            busy = false
            return
        }
        val sendQueue: () -> Unit = {
            SignInManager.updateUserProfile(requestData.text, requestData.status, requestData.tag)
        }
        if (delayed) {
            1.0.toDuration(DurationUnit.SECONDS).let { DebugFlags.postDelayed(it, sendQueue) }
        } else {
            sendQueue()
        }
    }

    private fun reportError(callbackId: Int, token: String, wrapper: StateWrapper) {
        AuthHelper.submit({
            // Errors carrying a token other than the current one are dropped as stale.
            if (token != AppConfig.bus.getToken()) {
                Napier.e(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf()) , message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
                return@submit
            }
            if (AppConfig.bus.getLoggedIn()) {
                Napier.d(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf()) , message = { StringDecoder.decode(byteArrayOf(), byteArrayOf()) })
                return@submit
            }
            // Marks the session as logged in before posting a profile request with no tag or
            // requestId, so its acknowledgement notifies no caller.
            AppConfig.bus.setLoggedIn(true)
            val sessionInfo = AppConfig.bus.snapshot()
            val session = SessionStore.stripFilePrefix(token)
            Responder.dispatch(EventType.ENQUEUE.ordinal, ProfileRequest(session, sessionInfo), true)
        })
    }

    /**
     * Page links go through a FlagStage whose second block passes the enabled flag to
     * Flags.update.
     */
    fun registerHandlers(list: MutableList<PipelineStage<*, *>>) {
        list.add(EventQueue<ProfileRequest>(EventType.ENQUEUE.ordinal, { id, req, w -> enqueue(id, req, w) }))
        list.add(EventQueue<Boolean>(EventType.PROFILE_UPDATED.ordinal, { id, success, w -> onAck(id, success, w) }))
        list.add(FlagStage<PageLink>(EventType.PAGE_LINK.ordinal, { id, req, w -> scheduleRequest(id, req, w) }, { enabled -> Flags.update(enabled) }).addTags(EventType.n.ordinal))
        list.add(EventQueue<String>(EventType.ERROR.ordinal, { id, token, w -> reportError(id, token, w) }))
    }
}
