/*
 * Holds the Firebase Cloud Messaging token in one shared instance reached through getInstance.
 * fetchToken asks FirebaseMessaging for the token asynchronously, then stores and debug-logs it on
 * success or reports the failure to ErrorLogger. setToken sets the value directly, and token stays
 * empty until one of these runs.
 */
package com.session

import com.google.firebase.messaging.FirebaseMessaging

internal class FcmTokenManager private constructor()
{
    // Property: to hold the FCM token (initially empty)
    var token: String = ""
        private set

    // Setter to update the token
    fun setToken(newToken: String) {
        this.token = newToken
        Companion.logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + token }
    }

    // Function to fetch the FCM token asynchronously
    fun fetchToken() {
       try {
           // Because the listener is scoped to AppContext.activity, Play services drops it when
           // that activity stops, and a result arriving after that is not stored.
           FirebaseMessaging.getInstance().token.addOnCompleteListener(AppContext.activity) { task ->
               if (!task.isSuccessful) {
                   // Handle the error

                   if (task.exception != null)
                   // A failed task that carries no exception is still reported, using a generic
                   // Exception built from a decoded message.
                   ErrorLogger.instance.reportError(task.exception!!, true)
                   else
                       ErrorLogger.instance.reportError(Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())), true)

                   return@addOnCompleteListener
               }

               // Get the FCM token
               token = task.result
               Companion.logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + token }
           }
       } catch (e: Throwable)
           {
               // This catch covers only synchronous failures, such as from getInstance or from
               // registering the listener; task failures arrive through the listener instead.
               ErrorLogger.instance.reportError(e, true)
           }
    }

    companion object {
        private val logger = TaggedLogger(FcmTokenManager::class)

        /**
         * The single instance is created eagerly when the companion is first accessed.
         */
        private val instance = FcmTokenManager()

        fun getInstance(): FcmTokenManager = instance
    }
}
