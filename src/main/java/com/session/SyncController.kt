package com.session

/** The module of the profile updates (SendQueue's stages); also names the error codes for AppLog. */
class SyncController : SinkProvider {
    private val sendQueue = SendQueue()

    override fun getStages(): List<PipelineStage<*, *>> = mutableListOf<PipelineStage<*, *>>().also { sendQueue.registerHandlers(it) }

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    object ErrorNameMapper : (Int) -> String {
        override fun invoke(id: Int): String = ErrorCode.entries.getOrNull(id)?.let { labels[it] } ?: ""
    }
}
