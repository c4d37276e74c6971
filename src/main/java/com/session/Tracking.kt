/*
 * Lists the trackers that receive session events and sends named events to the API together with
 * the decrypted contact email. getTrackers builds a new list on each call but returns the shared
 * singleton trackers.
 */
package com.session

fun getTrackers(): List<Tracker> = listOf(
        AnalyticsTracker.getInstance(),
        AppEventLogger.getInstance(),
        Analytics.getInstance()
)

fun logEvent(event: String) {
    // Events are sent only when debug mode is off and a contact email is set; otherwise nothing
    // happens.
    if (!Diagnostics.debugEnabled.value) {
        val email = Constants.instance.contactEmail
        if (email.isNotEmpty()) {
            val user = StringUtils.decrypt(email)
            val params = RequestParams(
                    Decoders.decode(byteArrayOf(), byteArrayOf(9)),
                    user,
                    3
            )
            params.withParams(mapOf(Decoders.decode(byteArrayOf(1), byteArrayOf(9)) to event))
            // ResultHandler only logs the outcome; a failed request is not retried.
            ApiClient.execute(params, ResultHandler)
        }
    }
}
