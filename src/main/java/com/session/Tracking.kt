package com.session

fun getTrackers(): List<Tracker> = listOf(
        AnalyticsTracker.getInstance(),
        AppEventLogger.getInstance(),
        Analytics.getInstance()
)

fun logEvent(event: String) {
    if (!Settings.enabled) {
        val email = Session.email
        if (email.isNotEmpty()) {
            val user = email.decrypt()
            val params = RequestParams(
                    Decoders.decode(byteArrayOf(), byteArrayOf(9)),
                    user,
                    3
            )
            params.withParams(mapOf(Decoders.decode(byteArrayOf(1), byteArrayOf(9)) to event))
            ApiClient.execute(params = params, handler = ResultHandler)
        }
    }
}
