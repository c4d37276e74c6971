/*
 * Wraps a signed-in Firebase user behind AuthUser and answers the simple getters straight from the
 * FirebaseUser and the constructor values. The two callback methods work through Responder:
 * setListener and linkCredential each publish exactly one value under the caller's id once
 * Firebase or the credential source finishes.
 */
package com.session

import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseUser

/** An [AuthUser] over a Firebase user; [creationTimeData] pairs the creation time with "time was missing". */
class FirebaseUserInfo(
    val user: FirebaseUser,
    private val creationTimeData: Pair<Long, Boolean>,
    private val isNewUser: Boolean? = null
) : AuthUser {
    override fun getDisplayName(): String = user.displayName ?: ""

    override fun getUid(): String = user.uid

    /** Publishes the user's id token (or null) under [callbackId]. */
    override fun setListener(callbackId: Int) {
        // Passing false asks Firebase for the current token without forcing a refresh; a failed
        // task publishes null rather than an error.
        user.getIdToken(false).addOnCompleteListener {
            Responder.dispatch(callbackId, if (it.isSuccessful) it.result?.token else null)
        }
    }

    /**
     * Returns the display name with the photo url, or "" when there is none, without any network
     * call.
     */
    override fun reauthenticate(provider: SignInProvider?): Pair<String, String> =
        getDisplayName() to (getPhotoUrl() ?: "")

    override fun isNewUser(): Boolean = isNewUser ?: false

    override fun getPhotoUrl(): String? = user.photoUrl?.toString()

    /** Links the provider's credential to this user and publishes whether it worked under [callbackId]. */
    override fun linkCredential(provider: SignInProvider, callbackId: Int) {
        val source: ResultSource<AuthCredential> = if (provider == SignInProvider.FACEBOOK)
            // Facebook credentials are built from the login token; every other provider goes
            // through PlayGamesAuth.
            FacebookLoginProvider { FacebookAuthProvider.getCredential(it.token) } else PlayGamesAuth()
        source.onResult { credential, error ->
            if (credential == null) {
                error?.let { AppLog.instance.reportError(it, false) }
                Responder.dispatch(callbackId, false)
                return@onResult
            }
            // Only AuthManager's result code 1 publishes true; any other code publishes false.
            AuthManager().linkCredential(credential) { result, _ -> Responder.dispatch(callbackId, result == 1) }
        }
    }

    override fun reload() {
        user.reload()
    }

    override fun getTokenExpiry(): Pair<Long, Boolean> = creationTimeData

    override fun getEmail(): String? = user.email
}
