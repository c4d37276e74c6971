/*
 * Wraps Firebase Authentication for linking a credential to the signed-in user, signing in with a
 * credential, and signing out. Results go back through caller callbacks: linking reports an
 * integer status with an optional error, while sign-in reports user info or an error. Sign-in runs
 * a chain of completion handlers: signInWithCredential, then optionally updateCurrentUser, then
 * toUserInfo. Each path through that chain calls the callback exactly once. Debug messages go to a
 * shared companion logger as small Function0 objects rather than ready-made strings.
 */
package com.session

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException

class AuthManager {
    companion object {
        private val logger = TaggedLogger(AuthManager::class)

        /**
         * Converts AuthResult → FirebaseUserInfo.
         * The flag paired with the creation time is true when the
         * current time had to stand in for a missing creation timestamp.
         */
        fun toUserInfo(result: AuthResult): FirebaseUserInfo {
            // The !! throws NullPointerException if the result carries no user.
            val user = result.user!!
            val metadata = user.metadata
            val creationTimestamp = metadata?.creationTimestamp
            // Example: a metadata timestamp of 1000 gives (1000, false), while missing metadata
            // gives (current time, true).
            val creationTime =
                creationTimestamp
                    ?: System.currentTimeMillis()

            // Stays null when Firebase gives no additional user info, so consumers must handle an
            // unknown new-user state.
            val isNewUser =
                result.additionalUserInfo?.isNewUser

            return FirebaseUserInfo(
                user = user,
                creationTimeData = creationTime to
                    (creationTimestamp == null),
                isNewUser = isNewUser
            )
        }
    }

    /**
     * Builds the link-completion debug line only when invoked, joining a decoded label with the
     * task's success flag.
     */
    private class LinkCompleteMessage(
        private val task: Task<AuthResult>
    ) : Function0<String> {
        override fun invoke(): String =
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.isSuccessful
    }

    private class SignInCompleteMessage(
        private val task: Task<AuthResult>
    ) : Function0<String> {
        override fun invoke(): String =
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.isSuccessful
    }

    /**
     * Created only after the task succeeded, because invoking it reads task.result and its user
     * through !!.
     */
    private class UserIdMessage(
        private val task: Task<AuthResult>
    ) : Function0<String> {
        override fun invoke(): String =
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + task.result!!.user!!.uid
    }

    /**
     * Has no state, so the one shared companion instance serves every log call.
     */
    private class UserUpdatedMessage private constructor() : Function0<String> {
        override fun invoke(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        companion object {
            val instance = UserUpdatedMessage()
        }
    }

    /**
     * Maps link outcomes to status codes: 1 for success, 2 when the credential already belongs to
     * another account, and 0 for any other failure.
     */
    private class LinkCompleteListener(
        private val function: (Int?, Throwable?) -> Unit
    ) : OnCompleteListener<AuthResult> {

        override fun onComplete(task: Task<AuthResult>) {
            logger.logDebug(message = LinkCompleteMessage(task))
            if (task.isSuccessful) {
                function(1, null)
                return
            } else {
                // A failed task with no exception still gets a non-null error built from a decoded
                // message, so code 0 always arrives with a Throwable.
                var e: Exception? = task.exception
                if (e != null) {
                    if (e is FirebaseAuthUserCollisionException) {
                        function(2, e)
                        return
                    }
                } else {
                    e = Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)))
                }
                function(0, e)
                return
            }
        }
    }

    fun linkCredential(
        credential: AuthCredential,
        function: (Int?, Throwable?) -> Unit
    ) {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        // With no signed-in user there is nothing to link, so the callback gets code 0 at once and
        // Firebase is never called.
        if (user == null) {
            function(
                0,
                Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            )
            return
        }

        // Registering with the activity scopes the listener to it, so Play services drops the
        // listener when that activity stops.
        user.linkWithCredential(credential)
            .addOnCompleteListener(
                AppContext.activity,
                LinkCompleteListener(function)
            )
    }
    
    fun signOut() {
        // Sign-out errors are reported to the app log instead of thrown, so callers need no try
        // block.
        try {
            FirebaseAuth.getInstance().signOut()
        } catch (t: Throwable) {
             AppLog.instance.reportError(t, true)
        }
    }

    /**
     * When forceUpdate is true, the signed-in user is also made the current user before the
     * callback fires.
     */
    fun signIn(
        credential: AuthCredential,
        forceUpdate: Boolean,
        function: (AuthUser?, Throwable?) -> Unit
    ) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener { 
                    task ->
                onSignInComplete(
                    function,
                    forceUpdate,
                    task
                )
            }
    }

    private fun onSignInComplete(
        function: (AuthUser?, Throwable?) -> Unit,
        forceUpdate: Boolean,
        task: Task<AuthResult>
    ) {
        logger.logDebug(message = SignInCompleteMessage(task))

        if (!task.isSuccessful) {
            // Falls back to a decoded generic exception so the callback never receives two nulls.
            val error = task.exception ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            function(null, error)
            return
        }

        logger.logDebug(message = UserIdMessage(task))

        val result = task.result!!

        // The early return hands the callback over to onUpdateComplete; calling it here as well
        // would report twice.
        if (forceUpdate) {
            FirebaseAuth.getInstance().updateCurrentUser(result.user!!).addOnCompleteListener { 
                    updateTask ->
                onUpdateComplete(
                    function,
                    result,
                    updateTask
                )
            }
            
            return
        }

        function(toUserInfo(result), null)
    }

    private fun onUpdateComplete(
        function: (AuthUser?, Throwable?) -> Unit,
        result: AuthResult,
        updateTask: Task<Void>
    ) {
        // An update failure reports an error even though sign-in itself succeeded.
        if (!updateTask.isSuccessful) {
            val error = updateTask.exception ?: Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            function(
                null,
                error
            )
            return
        }

        logger.logDebug(message = UserUpdatedMessage.instance)
        function(toUserInfo(result), null)
    }
}
