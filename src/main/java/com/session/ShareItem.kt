package com.session

/**
 * Background worker that records its completion in [KeyValueStore]
 * and skips starting again once that record exists.
 */
class ShareItem(
    private val appId: String,
    private val sessionToken: String,
    private val deviceId: String,
    private val timestamp: Long
) : BaseWorker(true) {

    // Signature derived from the profile token, app id and timestamp
    private val signature = q5.a(byteArrayOf(), byteArrayOf()) + CodecUtils.digestString(
        "${Diagnostics.profile.token}^$appId^$timestamp"
    )

    /**
     * Returns the unique name for this worker
     */
    override fun getName(): String = appId

    override fun onStop() {
        if (result.value?.second?.endsWith(q5.a(byteArrayOf(), byteArrayOf())) == true) {
            // Remember completion for this token
            KeyValueStore.getInstance().putBoolean(
                q5.a(byteArrayOf(), byteArrayOf(9)) + CodecUtils.digestString(sessionToken), true)
        }
    }

    /**
     * Returns the signature for this worker
     */
    override fun getSignature(): String = signature

    /**
     * Returns the timestamp as text while the worker is running
     */
    override fun getTimestampText(): String? {
        return if (isRunning && timestamp > 0L) {
            timestamp.toString()
        } else {
            null
        }
    }

    override fun getSubtitle(): String? {
        return Diagnostics.bus.displayName
            ?: Diagnostics.settings.mode
    }

    /**
     * Skips the start when completion was already recorded
     */
    override fun start(tag: String?): Boolean {
        if (isDone) {
            val sharedKey = q5.a(byteArrayOf(), byteArrayOf(9)) + CodecUtils.digestString(sessionToken)
            if (KeyValueStore.getInstance().contains(sharedKey)) {
                return true
            }
        }
        return super.start(tag)
    }

    /**
     * Builds the request parameters
     */
    override fun buildParams(options: RegistryStore): Map<String, Any> {
        val logParams = Diagnostics.bus.encodedToken +
                "," + signature +
                "," + Diagnostics.store.trackingId

        val logMetadata = NormalizedText(logParams)

        return mutableMapOf(
            q5.a(byteArrayOf(), byteArrayOf(9)) to sessionToken,
            q5.a(byteArrayOf(), byteArrayOf()) to deviceId,
            q5.a(byteArrayOf(), byteArrayOf()) to appId,
            q5.a(byteArrayOf(), byteArrayOf()) to logMetadata,
            q5.a(byteArrayOf(), byteArrayOf()) to AppContext.activity.packageName,
            q5.a(byteArrayOf(), byteArrayOf()) to q5.a(byteArrayOf(), byteArrayOf())
        )
    }

    override fun getDetails(): String? = null
}
