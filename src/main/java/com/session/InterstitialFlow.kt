package com.session

/**
 * One full interstitial pipeline.
 */
class InterstitialFlow(order: Int) : BasePageLoader(
    source = ProviderWrapper(),
    name = StringDecoder.decode(byteArrayOf(60), byteArrayOf(9)),
    maxAttempts = order,
), SinkProvider {

    override fun session(): AdConfig? = ProviderWrapper.getConfig()

    override fun getStages(): List<PipelineStage<*, *>> = listOf(
            RequestQueue(
                computeId(AdEventType.LOAD),
                ::handleLoad,
            ).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.LOAD_FAILED), ::handleLoadError),
            EventQueue(computeId(AdEventType.LOADED), ::handleLoaded),
            EventQueue(computeId(AdEventType.SHOW), ::handleShow).addTags(EventType.ACTION.ordinal),
            EventQueue(computeId(AdEventType.SHOW_FAILED), ::handleShowError),
            EventQueue(computeId(AdEventType.SHOWN), ::handleShown),
            EventQueue(computeId(AdEventType.DISMISSED), ::handleFinished),
            EventQueue(computeId(AdEventType.FINISHED), ::handleFinished),
        )

    override fun getSinks(): List<EventDispatcher<*>> = emptyList()
}
