/*
 * Checks the signed-in account's providers, which come from the single account type that
 * Diagnostics.bus records, and signs out of all the others. submit runs work only while
 * FirebaseAuth has a current user.
 */
package com.session

import com.facebook.AccessToken
import com.google.firebase.auth.FirebaseAuth

/** Checks on the providers linked to the signed-in account. */
object AuthHelper {
    /** The providers the current account signed in with. */
    fun getLinkedProviderIds(): List<String> = listOfNotNull(Diagnostics.bus.getAccountType())

    /**
     * Returns the same list: at most one entry, and empty when no account type is stored.
     */
    fun getRecords(): List<String> = getLinkedProviderIds()

    /** Logs whether the Facebook login still holds a usable token. */
    fun checkFacebookPermissions() {
        val token = AccessToken.getCurrentAccessToken()
        // The logged value is true only when a token exists and has not expired.
        logger.logDebug { Decoders.decode(byteArrayOf(), byteArrayOf()) + (token != null && !token.isExpired) }
    }

    /** Signs out of the providers that the current account did not sign in with. */
    fun logoutIfAccountMismatch() {
        val linked = getLinkedProviderIds()
        SignInProvider.entries.filter { it.name !in linked }.forEach {
            // Every provider missing from the list is cancelled, so with no stored account type
            // both FACEBOOK and PLAY_GAMES are cancelled.
            if (it == SignInProvider.FACEBOOK) FacebookLoginProvider { token -> token }.cancel() else PlayGamesAuth().cancel()
        }
    }

    /** Runs [block] while a player is signed in, else [orElse]. */
    fun submit(block: () -> Unit, orElse: () -> Unit = {}) {
        if (FirebaseAuth.getInstance().currentUser != null) block() else orElse()
    }

    private val logger = TaggedLogger(AuthHelper::class)
}
