/*
 * Runs Firebase sign-in for anonymous, custom-token and provider-based flows, and sends results to
 * callers through Responder.dispatch keyed by a request id. createProvider builds a provider
 * object whose onResult callback yields an AuthCredential or an error. AuthManager then signs in
 * with or links that credential. The linked and credential flows dispatch Pair(code, payload)
 * values, while startProviderFlow dispatches the user or the error directly. Companion functions
 * handle completed Firebase tasks, read the current user, build ids and update the profile, which
 * ends in a PROFILE_UPDATED event.
 */
package com.session

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import io.github.aakira.napier.Napier

/*
 * Calls FirebaseAuth signIn methods
 */
internal class SignInManager(val callbacks: AccountModule) {
    /**
     * Returns a newly constructed provider for Facebook or Play Games and null for any other type,
     * so each caller works on its own instance.
     */
    private fun createProvider(type: SignInProvider): ResultSource<AuthCredential>? {
        return when (type) {
            SignInProvider.FACEBOOK -> {
                // The Facebook provider is given a mapper that turns the received access token
                // into a Firebase credential.
                return FacebookLoginProvider { token ->
                    FacebookAuthProvider.getCredential(token.token)
                }
            }
            SignInProvider.PLAY_GAMES -> PlayGamesAuth()
            else -> null
        }
    }


    fun signInAnonymously(requestId: Int) {
        // The listener is scoped to AppContext.activity, so Firebase Tasks drops it if that
        // activity stops before completion.
        FirebaseAuth.getInstance()
            .signInAnonymously()
            .addOnCompleteListener(AppContext.activity) {
                onAnonymousSignInComplete(requestId,it)
            }
    }

    fun signInWithCustomToken(token: String, requestId: Int) {
        FirebaseAuth.getInstance()
            .signInWithCustomToken(token)
            .addOnCompleteListener(AppContext.activity) {
                onSignInComplete(requestId,it)
            }
    }

    fun signOutAll() {
        // Cancels fresh instances of both providers; no Firebase sign-out call is made here.
        PlayGamesAuth().cancel()
        FacebookLoginProvider { token ->
            FacebookAuthProvider.getCredential(token.token)
        }.cancel()
    }


    fun startLoggedProviderFlow(requestId: Int, type: SignInProvider) {

        val provider = createProvider(type)
        // An unsupported type answers at once with Pair(0, null) and starts no flow.
        if (provider == null) {
            Napier.e { "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$type" }
            Responder.dispatch(requestId,Pair(0,null),true)
            return
        }

        Napier.d { "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${provider::class.simpleName}" }
        provider.onResult { credential, error ->
            if(error != null) {
                AppLog.instance.reportError(error, true)
                Responder.dispatch(requestId,Pair(0,null))
                return@onResult
            }
            AuthManager().linkCredential(credential) { result, error ->
                Napier.d {
                    "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$result" +
                        "${StringDecoder.decode(byteArrayOf(), byteArrayOf(9))}$error"
                }
                // Code 2 is the only result that hands the credential back, as Pair(2,
                // credential); every other code dispatches Pair(result, null), after reporting any
                // error.
                if(result == 2){
                     Responder.dispatch(requestId,Pair(result,credential))
                    return@linkCredential

                }
                if(error != null) {
                    AppLog.instance.reportError(error, true)
                }
                Responder.dispatch(requestId,Pair(result,null))
            }
        }

    }

    fun startProviderFlow(requestId: Int, type: SignInProvider) {
        val provider = createProvider(type)
        if (provider == null) {
            // Unlike the linked flow, failures here are dispatched as exceptions, and this case
            // carries PROVIDER_NOT_SUPPORTED's ordinal as its code.
            Responder.dispatch(requestId,CodedException(ErrorCode.PROVIDER_NOT_SUPPORTED.ordinal),true)
            return
        }
        provider.onResult { credential, error ->
            if (error != null) {
                Responder.dispatch(requestId,error)
                return@onResult
            }
            // signIn gets false here but true in handleCredential; the user object itself is
            // dispatched on success.
            AuthManager().signIn(credential, false) { user, error ->
                if (error != null) {
                    Responder.dispatch(requestId,error,true)
                    return@signIn
                }
                Responder.dispatch(requestId,user,true)
            }
        }
    }


    fun cancelProvider(type: SignInProvider) {
        val provider = createProvider(type)
        provider?.cancel()
    }

    fun handleCredential(requestId: Int, type: SignInProvider, credential: Any?) {

        // Both branches share this lambda. On failure it cancels a new provider of the same type,
        // reports the error and dispatches Pair(0, null). On success it dispatches Pair(1, user).
        val signInWith: (AuthCredential) -> Unit = { authCredential ->
            AuthManager().signIn(authCredential, true) { user, error ->
                if (error != null) {
                    val provider = createProvider(type)
                    provider?.cancel()
                    AppLog.instance.reportError(error, true)
                    Responder.dispatch(requestId,Pair(0,null),true)
                    return@signIn
                }
                Responder.dispatch(requestId,Pair(1,user),true)
            }
        }

        // Play Games ignores the credential argument. It cancels a fresh PlayGamesAuth and then
        // waits for that instance's own credential.
        if(type == SignInProvider.PLAY_GAMES){
            val play = PlayGamesAuth()
            play.cancel()
            play.onResult { credential, error ->
                if (error != null) {
                    AppLog.instance.reportError(error, true)
                    Responder.dispatch(requestId,Pair(0,null),true)
                    return@onResult
                }
                // The !! relies on a null error always coming with a non-null credential.
                signInWith(credential!!)
            }
        }else {
            // Other types must pass an AuthCredential; any other value, including null, makes this
            // cast throw.
            signInWith( credential as AuthCredential)
        }
    }

    companion object {

        /**
         * Matches createProvider, returning true exactly for the two types it can build.
         */
        internal fun supportsProvider(y: SignInProvider):Boolean{
            return when(y){
                SignInProvider.FACEBOOK-> true
                SignInProvider.PLAY_GAMES -> true
                else->false
            }
        }

        internal fun onSignInComplete(requestId: Int,task: Task<AuthResult>) {
            // Success needs both a successful task and a non-null user. Otherwise the task's
            // exception, or a new Exception if it has none, is dispatched.
            if (task.isSuccessful && task.result!!.user != null) {
                Responder.dispatch(requestId,AuthManager.toUserInfo(task.result),true)
                return
            }
            task.exception?.let { AppLog.instance.reportError(it, true) }
            Responder.dispatch(
                requestId,
                task.exception ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(9))),
                true
            )
        }

        internal fun onAnonymousSignInComplete(requestId: Int,task: Task<AuthResult>) {

            // Same logic as onSignInComplete; anonymous sign-in is routed here separately.
            if (task.isSuccessful && task.result!!.user != null) {
                Responder.dispatch(requestId,AuthManager.toUserInfo(task.result),true)
                return
            }
            task.exception?.let { AppLog.instance.reportError(it, true) }
            Responder.dispatch(
                requestId,
                task.exception ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(9))),
                true
            )
        }

        internal fun getCurrentUserInfo(): AuthUser? {
            // Returns null when no user is signed in.
            val currentUser = FirebaseAuth.getInstance().currentUser ?: return null
            val creationTimestamp = currentUser.metadata?.creationTimestamp
            // Without metadata the current time is used and flagged as a fallback
            return FirebaseUserInfo(
                currentUser,
                Pair(creationTimestamp ?: System.currentTimeMillis(), creationTimestamp == null)
            )
        }

        internal fun generateUniqueId(type:String): String {
            // Returns a fixed prefix, then the type, an underscore and 30 characters from
            // StringUtils.randomString.
            return "${StringDecoder.decode(byteArrayOf(109, 67), byteArrayOf(9))}${type}_${StringUtils.randomString(30)}"
        }

        internal fun updateUserProfile(userId: String, name: SessionInfo?, photoUrl:String?) {
            val user = FirebaseAuth.getInstance().currentUser
            // A missing user or a uid mismatch only logs, then falls through to dispatch
            // PROFILE_UPDATED with true, even though nothing changed.
            if(user == null) {
                Napier.e { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
            }
            else {
                if(user.uid != userId){
                    Napier.w {
                        "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${user.uid}" +
                            "${StringDecoder.decode(byteArrayOf(), byteArrayOf(9))}$userId"
                    }
                }
                else {
                    val builder = UserProfileChangeRequest.Builder()
                    // Null arguments leave that field unset in the request, so Firebase keeps its
                    // current value. The display name is stored in SessionInfo's encoded form.
                    name?.let { builder.setDisplayName(it.encode()) }
                    photoUrl?.let { builder.setPhotoUri(Uri.parse(it)) }
                    user.updateProfile(builder.build()).addOnCompleteListener {
                        onProfileUpdated(it)
                    }
                    // Returning skips the immediate event, so onProfileUpdated sends it once the
                    // update task completes.
                    return
                }
            }
            Responder.dispatch(EventType.PROFILE_UPDATED.ordinal,true,true)
        }





        internal fun onProfileUpdated(task: Task<Void>){
            // The event payload is the task's success flag, so a failed update is dispatched as
            // false.
            Responder.dispatch(EventType.PROFILE_UPDATED.ordinal,task.isSuccessful,true)

        }
    }
}
