/*
 * Creates the Facebook CallbackManager lazily on first use and hands the same instance to every
 * caller, including CallbackFactory.create.
 */
package com.session

import com.facebook.CallbackManager

/** The one Facebook CallbackManager that the login and share flows register with. */
class CallbackManagerHolder private constructor() {
    private val manager by lazy { CallbackManager.Factory.create() }

    fun callbackManager(): CallbackManager = manager

    companion object {
        val instance = CallbackManagerHolder()
    }
}

object CallbackFactory {
    fun create(): CallbackManager = CallbackManagerHolder.instance.callbackManager()
}
