/*
 * Reports a feature action through EventReporter for the current user, but only when bypass is set
 * or 30 minutes have passed since the last recorded success. syncIfStale runs in the background,
 * reads the user's last-sync timestamp from KeyValueStore, and writes a new one only in the
 * report's success callback. The lazily built config supplies the id provider for that report.
 * fromJson is separate and turns a JSON object into a ConfigEntry.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlinx.serialization.json.JsonObject

/**
 * Built on the first read of config, so AppConfig.sessionId and settings.mode are captured at that
 * moment, not when the file loads.
 */
private val settingsLazy: Lazy<SessionIdStore> = lazy {
    SessionIdStore(
        storageKey = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(9),
        ),
        sessionId = AppConfig.sessionId,
        fallbackId = AppConfig.settings.mode,
    )
}

val config: SessionIdStore
    get() = settingsLazy.value


/**
 * Returns null when the expiration field is missing (default -1) or not positive. Otherwise the
 * other fields fall back to an empty string or false.
 */
fun fromJson(json: JsonObject): ConfigEntry? {
    val expirationMs = JsonHelper.getLong(json, 
        StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(9),
        ), -1L
    )
    if (expirationMs <= 0) return null
    return ConfigEntry(
        key = JsonHelper.getString(json, 
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        value = JsonHelper.getString(json, 
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        priority = expirationMs.toInt(),
        category = JsonHelper.getString(json, 
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        active = JsonHelper.getBoolean(json, 
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), false
        )
    )
}

fun syncIfStale(featureName: String, action: String, bypass: Boolean = false) {
    DebugFlags.executeInBackground {
        Napier.d{StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(),
        )+featureName+StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(9),
        )+action}
        // Without a user id, only the debug line is logged and nothing is sent.
        val userId = AppConfig.bus.getUserId() ?: return@executeInBackground
        // The success callback rebuilds this same key from userId, so the read and the later write
        // touch one entry per user.
        val key = KeyBuilder.instance.rawKey(userId)

        val lastSync = KeyValueStore.getInstance().getLong(key = key)
        // Sync when asked to bypass the check, or when at least 30 minutes have passed since the last sync
        val isStale = bypass || (System.currentTimeMillis() - lastSync) >= 30 * 60 * 1000L

        // The window is 1,800,000 ms. A last sync 1,000,000 ms ago means only the warning is
        // logged, while one 2,000,000 ms ago sends the report.
        if (isStale) {
            val submitter = EventReporter
            val key = StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            )
            val value = config
            val decode = StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(9),
            )
            submitter.reportImmediate(
                type = key,
                idProvider = value,
                params = RequestParams(decode, ""),
                payload = mapOf(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf(),
                    ) to featureName,
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf(),
                    ) to action
                ),
                flags = 0x0004,
                skipThrottle = true,
            ) { error, result, _ ->

                if (error != null) {
                    // On error the stored timestamp stays unchanged, so the next call still finds
                    // it stale and sends again.
                    Napier.e{StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf(),
                    )}
                } else {
                    KeyValueStore.getInstance().putLong(
                        key= KeyBuilder.instance.rawKey(userId),
                        value= System.currentTimeMillis()
                    )
                }
            }
        } else {
            Napier.w{StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            )}
        }
    }
}
