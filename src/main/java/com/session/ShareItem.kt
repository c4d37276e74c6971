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
    private val signature = Decoders.decode(byteArrayOf(), byteArrayOf()) + CodecUtils.digestString(
        "${Diagnostics.bus.getToken()}^$appId^$timestamp"
    )

    /**
     * Returns the unique name for this worker
     */
    override fun getName(): String = appId

    override fun onStop() {
        if (result.value?.second?.endsWith(Decoders.decode(byteArrayOf(), byteArrayOf())) == true) {
            // Remember completion for this token
            KeyValueStore.getInstance().putBoolean(
                Decoders.decode(byteArrayOf(), byteArrayOf(9)) + CodecUtils.digestString(sessionToken), true)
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
        return Diagnostics.bus.getDisplayName()
            ?: Diagnostics.settings.mode
    }

    /**
     * Skips the start when completion was already recorded
     */
    override fun start(tag: String?): Boolean {
        if (isDone) {
            val sharedKey = Decoders.decode(byteArrayOf(), byteArrayOf(9)) + CodecUtils.digestString(sessionToken)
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
        val logParams = Diagnostics.bus.getEncodedToken() +
                "," + signature +
                "," + Diagnostics.store.trackingId

        val logMetadata = NormalizedText(logParams)

        return mutableMapOf(
            Decoders.decode(byteArrayOf(), byteArrayOf(9)) to sessionToken,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to deviceId,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to appId,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to logMetadata,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to AppContext.activity.packageName,
            Decoders.decode(byteArrayOf(), byteArrayOf()) to Decoders.decode(byteArrayOf(), byteArrayOf())
        )
    }

    override fun getDetails(): String? = null
}
