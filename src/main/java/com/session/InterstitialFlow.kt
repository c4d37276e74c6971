package com.session

/**
 * One full interstitial pipeline.
 */
class InterstitialFlow(order: Int) : BasePageLoader(
    owner = ProviderWrapper(),
    label = StringDecoder.decode(byteArrayOf(60), byteArrayOf(9)),
    id = order,
), Pipeline {

    override val timer: AdConfig
        get() = ProviderWrapper.config

    override val stages: List<PipelineStage<*, *>>
        get() = listOf(
            RequestQueue(
                computeId(AdEventType.LOAD),
                ::fetch,
            ).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.LOAD_FAILED), ::fail),
            EventQueue(computeId(AdEventType.LOADED), ::onValue),
            EventQueue(computeId(AdEventType.SHOW), ::execute).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.SHOW_FAILED), ::abort),
            EventQueue(computeId(AdEventType.SHOWN), ::succeed),
            EventQueue(computeId(AdEventType.DISMISSED), ::complete),
        )

    override val sinks: List<EventDispatcher<*>> get() = emptyList()
}
