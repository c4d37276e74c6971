/*
 * Builds one interstitial page loader around a ProviderWrapper source, using order as its base id,
 * with config from ProviderWrapper, stages from pipelineStages and no sinks.
 */
package com.session

/**
 * One full interstitial pipeline.
 */
class InterstitialFlow(order: Int) : BasePageLoader(
    source = ProviderWrapper(),
    name = StringDecoder.decode(byteArrayOf(60), byteArrayOf(9)),
    baseId = order,
), SinkProvider {

    override fun session(): AdConfig? = ProviderWrapper.getConfig()

    override fun getStages(): List<PipelineStage<*, *>> = pipelineStages()

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()
}
