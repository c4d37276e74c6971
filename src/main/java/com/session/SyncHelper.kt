package com.session

import io.github.aakira.napier.Napier
import kotlinx.serialization.json.JsonObject

private val settingsLazy: Lazy<SessionIdStore> = lazy {
    SessionIdStore(
        version = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(9),
        ),
        appVersion = AppConfig.sessionId,
        compileSdk = AppConfig.getSettings().mode,
    )
}

val config: SessionIdStore
    get() = settingsLazy.value


fun fromJson(json: JsonObject): ConfigEntry? {
    val expirationMs = json.getLong(
        StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf(9),
        ), -1L
    )
    if (expirationMs <= 0) return null
    return ConfigEntry(
        name = json.getString(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        description = json.getString(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        expirationMs = expirationMs.toInt(),
        invoiceNote = json.getString(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf(),
            ), ""
        ),
        isActive = json.getBoolean(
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
        val userId = AppConfig.bus.value ?: return@executeInBackground
        val key = KeyBuilder.instance.rawKey(userId)

        val lastSync = KeyValueStore.getInstance().getLong(key = key)
        // Only sync when requested and at least 30 minutes have passed since the last sync
        val isStale = bypass && (System.currentTimeMillis() - lastSync) >= 30 * 60 * 1000L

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
                billingCallback = key,
                productDetails = value,
                requestParams = RequestParams(decode, ""),
                query = mapOf(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf(),
                    ) to featureName,
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf(),
                    ) to action
                ),
                source = 0x0004,
                needsAuth = true,
            ) { error, result, _ ->

                if (error != null) {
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
