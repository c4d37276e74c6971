/*
 * Builds this module's request queues around one AppBootstrap and one SendQueue, and each queue
 * answers its request id through Responder with code 1 and SUCCESS. Remote config is read through
 * FirebaseRemoteConfig's full key set and bootstrap.getRemoteString. The finished mutable list is
 * passed to sendQueue.registerHandlers before it is returned.
 */
package com.session

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.serialization.json.Json

/**
 * The module of the profile updates (SendQueue's stages) and of [bootstrap]'s review flow and remote config
 * (CONFIG_MAP: all values; CONFIG_ENTRIES: the values that are ConfigEntry JSON, inactive ones when asked;
 * FLAGS_CONFIG: the CountRecord JSON at the key); also names the error codes for AppLog.
 */
class SyncController : SinkProvider {
    private val sendQueue = SendQueue()
    val bootstrap = AppBootstrap(this)

    override fun getStages(): List<PipelineStage<*, *>> = mutableListOf<PipelineStage<*, *>>(
        RequestQueue<Any?>(EventType.ReviewFinished.ordinal) { _, _, _ -> bootstrap.maybeRequestReview() },
        RequestQueue<Any?>(EventType.CONFIG_MAP.ordinal) { id, _, _ ->
            Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal, remoteKeys().associateWith(bootstrap::getRemoteString))
        },
        RequestQueue<Pair<StatusReport.Source, Boolean>>(EventType.CONFIG_ENTRIES.ordinal) { id, (_, withInactive), _ ->
            val entries = remoteKeys().mapNotNull { runCatching { Json.decodeFromString<ConfigEntry>(bootstrap.getRemoteString(it)) }.getOrNull() }
            // Values that fail to parse as ConfigEntry are skipped instead of failing the request;
            // inactive entries stay out unless the request asks for them.
            Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal, entries.filter { withInactive || it.active })
        },
        RequestQueue<FlagsConfig>(EventType.FLAGS_CONFIG.ordinal) { id, flags, _ ->
            Responder.enqueueEvent(id, 1, ErrorCode.SUCCESS.ordinal, Json.decodeFromString<CountRecord>(bootstrap.getRemoteString(flags.key)))
        },
    ).also { sendQueue.registerHandlers(it) }

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    /**
     * The empty prefix matches every key.
     */
    private fun remoteKeys() = FirebaseRemoteConfig.getInstance().getKeysByPrefix("")

    object ErrorNameMapper : (Int) -> String {
        // An id outside ErrorCode's range maps to "".
        override fun invoke(id: Int): String = ErrorCode.entries.getOrNull(id)?.let { labels[it] } ?: ""
    }
}
