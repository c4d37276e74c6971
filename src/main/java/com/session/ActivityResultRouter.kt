/*
 * Keeps one waiting bus id per request code and forwards the matching activity result to it.
 */
package com.session

import android.content.Intent

/** Hands an activity result to the bus id that started the activity with its request code. */
object ActivityResultRouter {
    private val waiting = mutableMapOf<Int, Int>()

    fun register(requestCode: Int, callbackId: Int) {
        // Registering the same code again replaces the earlier id.
        waiting[requestCode] = callbackId
    }

    /** Returns true when a waiting id took the result. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Removing the entry means each registration takes exactly one result; an unknown code
        // returns false so that other handlers can take it.
        val id = waiting.remove(requestCode) ?: return false
        Responder.dispatch(id, ActivityResult(requestCode, resultCode, data), true)
        return true
    }
}
