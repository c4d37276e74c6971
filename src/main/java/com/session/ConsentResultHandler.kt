/*
 * Adapts the two-flag consent result to a one-flag callback. When the form was shown, it first
 * sends an event to Diagnostics.cache whose single entry's value depends on consentGiven. In every
 * case it then passes consentGiven to the wrapped callback.
 */
package com.session

internal class ConsentResultHandler(private val callback: (Boolean) -> Unit) : (Boolean, Boolean) -> Unit {
    override fun invoke(consentGiven: Boolean, formShown: Boolean) {
        if (formShown) {
            val eventCache = Diagnostics.cache
            val eventName = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            val outcomeKey = StringDecoder.decode(byteArrayOf(), byteArrayOf(9))
            val outcomeValue = if (consentGiven) {
                StringDecoder.decode(byteArrayOf(58), byteArrayOf(9))
            } else {
                StringDecoder.decode(byteArrayOf(57), byteArrayOf(9))
            }
            eventCache.send(eventName, mapOf(outcomeKey to outcomeValue))
        }
        this.callback(consentGiven)
    }
}
