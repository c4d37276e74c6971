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
           FirebaseMessaging.getInstance().token.addOnCompleteListener(AppContext.getActivity()) { task ->
               if (!task.isSuccessful) {
                   // Handle the error

                   if (task.exception != null)
                   ErrorLogger.reportError(task.exception!!)
                   else
                       ErrorLogger.reportError(Exception(StringDecoder.decode(byteArrayOf(), byteArrayOf())))

                   return@addOnCompleteListener
               }

               // Get the FCM token
               token = task.result
               Companion.logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + token }
           }
       } catch (e: Throwable)
           {
               ErrorLogger.reportError(e)
           }
    }

    companion object {
        private val logger = TaggedLogger(FcmTokenManager::class)

        private val instance = FcmTokenManager()

        fun getInstance(): FcmTokenManager = instance
    }
}
