/*
 * Asks AdsConsent for consent and dispatches the answer to the given bus id.
 */
package com.session

/** The consent gate's source: asks for ad consent and hands the answer to the waiting bus id. */
object ConsentGate {
    fun attach(id: Int) {
        AdsConsent.requestConsent { consented -> Responder.dispatch(id, consented) }
    }
}
