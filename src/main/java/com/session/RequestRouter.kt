/*
 * Registers one bus stage that unpacks each ActivityResult and passes its request code, result
 * code and data to ActivityResultRouter; it adds no sinks.
 */
package com.session

/** Routes the activity results published on ACTIVITY_RESULT to the ids waiting for their request codes. */
class RequestRouter : SinkProvider {
    override fun getStages(): List<PipelineStage<*, *>> = listOf(
        EventQueue<ActivityResult>(EventType.ACTIVITY_RESULT.ordinal) { _, r, _ ->
            ActivityResultRouter.onActivityResult(r.requestCode, r.resultCode, r.data)
        }
    )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()
}
