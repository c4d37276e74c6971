/*
 * Merges each SETTINGS_UPDATE into the JSON object stored in KeyValueStore under the current
 * account token, then writes the whole object back.
 */
package com.session

import org.json.JSONObject

/** Keeps the player's profile settings per account; answers SETTINGS_UPDATE with 1 once they are stored. */
class SyncStore : SinkProvider {
    /** Profile fields to store; a null field keeps the stored value. */
    data class Settings2(val name: String?, val avatar: String?, val extra: String?)

    override fun getStages(): List<PipelineStage<*, *>> =
        listOf(RequestQueue<Settings2>(EventType.SETTINGS_UPDATE.ordinal, ::update))

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    private fun update(requestId: Int, settings: Settings2, state: StateWrapper) {
        val key = Diagnostics.bus.getToken()
        val prefs = KeyValueStore.getInstance()
        /**
         * Without a token or a store, the update fails with UNAVAILABLE and nothing is written.
         */
        if (key == null || prefs == null) {
            Responder.enqueueEvent(requestId, 0, ErrorCode.UNAVAILABLE.ordinal)
            return
        }
        val stored = JSONObject(prefs.getString(key) ?: "{}")
        /**
         * Null fields leave their keys untouched: stored {"name":"A","avatar":"x"} with (null,
         * "y", null) becomes {"name":"A","avatar":"y"}.
         */
        settings.name?.let { stored.put("name", it) }
        settings.avatar?.let { stored.put("avatar", it) }
        settings.extra?.let { stored.put("extra", it) }
        prefs.putString(key, stored.toString(), true)
        /**
         * The answer echoes the request's settings, not the merged object.
         */
        Responder.enqueueEvent(requestId, 1, ErrorCode.SUCCESS.ordinal, settings)
    }
}
