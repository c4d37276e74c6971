/*
 * Obtains a Firebase credential from a Google Play Games sign-in. onResult builds a sign-in client
 * and tries silent sign-in. If that fails, it launches the interactive sign-in activity. Both
 * outcomes reach SilentSignInCallback through one id subscribed on TaskDispatch's queue, and
 * handleSignInTask then turns the account's server auth code into a PlayGamesAuthProvider
 * credential. AppContext.activity serves as listener host, popup view owner and resource source,
 * so it must be available before any call.
 */
package com.session

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.PlayGamesAuthProvider
import com.safedk.android.utils.Logger

internal class PlayGamesAuth : ResultSource<AuthCredential> {
    /**
     * Reports either a credential or an error to function. A null client, which means the client
     * id resource could not be resolved, fails at once without starting any sign-in.
     */
    override fun onResult(function: (AuthCredential?, Throwable?) -> Unit) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        val client = createClient()
        if (client == null) {
            val message = Decoders.decode(byteArrayOf(), byteArrayOf(9))
            function(null, Exception(message))
            return
        }
        requestSilentSignIn(client) { task, error ->
            if (error != null) {
                function(null, error)
            } else {
                handleSignInTask(task!!, function)
            }
        }
    }

    /**
     * Builds a fresh client with the default options and signs it out. Any failure goes to AppLog
     * instead of propagating to the caller.
     */
    override fun cancel() {
        try {
            val client = createClient()
            client?.signOut()
        } catch (exception: Throwable) {
            AppLog.instance.reportError(exception)
        }
    }

    fun requestSilentSignIn(
        client: GoogleSignInClient,
        function: (Task<GoogleSignInAccount>?, Throwable?) -> Unit
    ) {
        Decoders.decode(byteArrayOf(), byteArrayOf())
        Decoders.decode(byteArrayOf(), byteArrayOf(9))
        // Subscribing before sign-in starts means the id exists when either the direct dispatch or
        // the routed activity result arrives, so both paths end in the same callback.
        val id = TaskDispatch.getQueue().subscribe(SilentSignInCallback(function))
        client.silentSignIn()
            .addOnCompleteListener(AppContext.activity)
            { task ->
                Decoders.decode(byteArrayOf(), byteArrayOf())
                Decoders.decode(byteArrayOf(), byteArrayOf(9))
                if (!task.isSuccessful) {
                    // Silent sign-in failed: fall back to the interactive sign-in screen,
                    // whose result is routed back to the queued callback.
                    ActivityResultRouter.register(RC_SIGN_IN, id)
                    startActivityForResult(
                        AppContext.activity,
                        client.signInIntent,
                        RC_SIGN_IN
                    )
                } else {
                    // On silent success the completed task goes to the subscriber, which sees it
                    // as a non-ActivityResult payload and forwards it unchanged.
                    TaskDispatch.dispatch(id, task, true)
                }
            }
    }

    private fun handleSignInTask(
        task: Task<GoogleSignInAccount>,
        function: (AuthCredential?, Throwable?) -> Unit
    ) {
        if (task.isSuccessful) {
            // A null here covers a null account, an exception while reading it, or an absent
            // server auth code. All three become an error instead of a credential.
            val profileFetching = fetchServerAuthCode(task)
            if (profileFetching == null) {
                val b0 = Decoders.decode(byteArrayOf(), byteArrayOf())
                return function(null, Exception(b0))
            }
            val credential = PlayGamesAuthProvider.getCredential(profileFetching)
            function(credential, null)
        } else {
            function(null, task.exception)
        }
    }

    private fun fetchServerAuthCode(task: Task<GoogleSignInAccount>): String? {
        return try {
            val result: GoogleSignInAccount? = task.getResult(ApiException::class.java)
            if (result == null) {
                return null
            }
            // Popups from the Games client are attached to the activity's decor view before the
            // code is returned. An exception at this step also yields null.
            Games.getGamesClient(AppContext.activity, result)
                .setViewForPopups(AppContext.activity.window.decorView)
            result.serverAuthCode
        } catch (exception: Throwable) {
            AppLog.instance.reportError(exception)
            null
        }
    }

    companion object {
        private val logger = TaggedLogger(PlayGamesAuth::class)
        /**
         * The same request code is registered with ActivityResultRouter and passed to
         * startActivityForResult, so the two must stay equal for the result to be routed.
         */
        private const val RC_SIGN_IN = 6005
        /**
         * Resolved once, as a string resource looked up by name in the activity's package. A
         * failure is reported and cached as null, so every later createClient call returns null
         * without retrying the lookup.
         */
        private val clientIdLazy = lazy {
            try {
                val string = Decoders.decode(byteArrayOf(), byteArrayOf())
                AppContext.activity.resources.getString(AppContext.activity.resources.getIdentifier(string, "string", AppContext.activity.packageName))
            } catch (error: Throwable) {
                AppLog.instance.reportError(error)
                null
            }
        }

        private fun getClientId(): String? = clientIdLazy.value

        fun createClient(
            requestSnapshotsScope: Boolean = false
        ): GoogleSignInClient? {
            // Repeated getClientId calls return the same cached value from the lazy.
            if (getClientId() == null) return null
            logger.logDebug {
                Decoders.decode(byteArrayOf(), byteArrayOf()) + getClientId()
            }
            val until = GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
            )
            // The snapshots scope and the server auth code are exclusive here. A client built with
            // true does not request the code that fetchServerAuthCode needs, while onResult uses
            // the default false.
            if (requestSnapshotsScope) {
                until.requestScopes(
                    Games.SCOPE_GAMES_SNAPSHOTS
                )
            } else {
                until.requestServerAuthCode(
                    getClientId()!!
                )
            }
            val signInOptions = until.build()
            return GoogleSignIn.getClient(
                AppContext.activity,
                signInOptions
            )
        }

        @JvmStatic
        fun startActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // With a null intent nothing is launched, so this call produces no result for the
            // callback registered under RC_SIGN_IN.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Tells the two payloads apart: an ActivityResult comes from the interactive path, and
         * anything else is treated as the task dispatched after silent sign-in.
         */
        private class SilentSignInCallback(
            val function: (Task<GoogleSignInAccount>?, Throwable?) -> Unit
        ) : (Int, Any?, Completion) -> Unit {
            override fun invoke(
                resultCode: Int,
                data: Any?,
                doneFn: Completion
            ) {
                Decoders.decode(byteArrayOf(), byteArrayOf())
                if (data is ActivityResult) {
                    // Result of the interactive sign-in activity.
                    if (data.data == null) {
                        function(
                            null, Exception(
                                Decoders.decode(byteArrayOf(), byteArrayOf(9))
                            )
                        )
                    } else {
                        // The account is extracted asynchronously. The task is forwarded even when
                        // it failed, and handleSignInTask then reports its exception.
                        GoogleSignIn.getSignedInAccountFromIntent(data.data)
                            .addOnCompleteListener(AppContext.activity)
                            { task ->
                                Decoders.decode(byteArrayOf(), byteArrayOf())
                                Decoders.decode(byteArrayOf(), byteArrayOf(9))
                                function(task, null)
                            }
                    }
                } else {
                    Decoders.decode(byteArrayOf(), byteArrayOf(9))
                    function(data as Task<GoogleSignInAccount>?, null)
                }
            }
        }
    }
}
