/*
 * Extends the shared page-loader pipeline with one extra stage for REWARDED events. It also
 * rewrites each show's callback so that the final code depends on whether that stage ran for the
 * same holder.
 */
package com.session

/** One full rewarded pipeline: MAX rewarded ads, with the AdMob rewarded pool to fall back on. */
class RewardedFlow(order: Int) : BasePageLoader(LazyAdSource(), "rewarded", order), SinkProvider {

    override fun session(): AdConfig? = LazyAdSource.config

    override fun getStages(): List<PipelineStage<*, *>> = pipelineStages().apply {
        add(EventQueue(computeId(AdEventType.REWARDED)) { _: Int, holder: SessionRecordHolder, _: StateWrapper -> holder.markConsumed() })
    }

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()

    // A rewarded show answers 1 only if the reward came (REWARDED marks the show consumed)
    override fun interceptShow(holder: SessionRecordHolder, info: ShowRequest): Boolean {
        val answer = info.callback
        // The flag is read when the answer comes: without a REWARDED event, code 1 becomes 0, and
        // with one the code passes through unchanged.
        info.callback = { code, message, data -> answer(if (holder.consumed) code else 0, message, data) }
        return false
    }
}
