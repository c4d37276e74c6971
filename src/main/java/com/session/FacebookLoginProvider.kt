package com.session

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

/**
 * A task type for Facebook Login.
 */
internal class FacebookLoginProvider<T : Any>(
  private val tokenMapper: (AccessToken) -> T
) : ResultSource<T> {

  override fun onResult(function: (T?, Throwable?) -> Unit) {
    val accessToken = AccessToken.getCurrentAccessToken()
    if (accessToken != null && !accessToken.isExpired) {
      function(tokenMapper(accessToken), null)
      return
    }

    pendingCallback.value.value = { token: AccessToken?, error: Throwable? ->
      if (error != null) {
        function(null, error)
      } else {
        function(tokenMapper(token!!), null)
      }
    }

    val permissions = mutableListOf(
      ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf(9)),
      ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf())
    )

    val settings = AppConfig.settings
    if (settings.autoCommit) {
      permissions.add(ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf()))
    }

    LoginManager.getInstance().logInWithReadPermissions(AppContext.activity, permissions)
  }

  override fun cancel() {
    try {
      LoginManager.getInstance().logOut()
    } catch (e: Throwable) {
      ErrorLogger.instance.reportError(e)
    }
  }

  /**
   * Receives results from the Facebook callback manager and hands them
   * to the pending callback, if one is waiting.
   */
  private class FacebookCallbackImpl : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {
      logger.logDebug { ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf()) }
      val function = pendingCallback.value.getAndSet(null)
      function?.invoke(result.accessToken, null)
    }

    override fun onCancel() {
      logger.logDebug { ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf()) }
      val function = pendingCallback.value.getAndSet(null)
      function?.invoke(
        null,
        CodedException(ErrorCode.CANCELLED.ordinal, ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf()))
      )
    }

    override fun onError(error: FacebookException) {
      logger.logDebug(error) { ObfuscatedStrings.decode(byteArrayOf(), byteArrayOf()) }
      val function = pendingCallback.value.getAndSet(null)
      function?.invoke(null, error)
    }
  }

  companion object {

    private val logger = TaggedLogger(FacebookLoginProvider::class)

    /**
     * The callback waiting for the result of the current login.
     * The Facebook callback is registered on first use.
     */
    private val pendingCallback: Lazy<AtomicRef<((AccessToken?, Throwable?) -> Unit)?>> =
      lazy {
        LoginManager.getInstance().registerCallback(CallbackManagerHolder.instance.callbackManager(), FacebookCallbackImpl())

        atomic(null)
      }
  }
}
