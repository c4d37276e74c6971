/*
 * A thin pass-through in which each call goes straight to SdkFacade. Only requestFor reshapes the
 * answer: it drops the message and the data and moves the code onto the main thread.
 */
package com.session

/** The dialogs' way into SdkFacade: the rewarded ad, the ad session after it, events and the review prompt. */
object NativeBridge {
    // The caller gets 1 when the ad was watched to its reward, else 0, on the main thread
    fun requestFor(placement: String, callback: (Int) -> Unit) {
        SdkFacade.sendCallback(placement) { code, _, _ -> Dispatcher.runOnMainThread { callback(code) } }
    }

    fun resetSession() = SdkFacade.reset()

    fun sendEvent(name: String, values: Map<String, String>) = SdkFacade.logWithMap(name, values)

    fun refreshSession() = SdkFacade.launchReviewPrompt()
}
