/*
 * Wraps one billing Purchase as a BaseWorker and maps its token, JSON and signature onto the
 * worker's getters and request parameters. When the worker stops, onStop finishes the purchase
 * with the billing client, choosing how by the product's RegistryStore state, and reports any
 * billing response other than OK to AppLog.
 */
package com.session

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

/** A purchase billing handed over; finishing it consumes a consumable and acknowledges anything else. */
class PurchaseConsumer(
    val billingClient: BillingClient?,
    val payload: Purchase,
    val parts: SplitParts
) : BaseWorker(true) {

    /**
     * A purchase without products yields "", which then serves as both the worker's name and the
     * registry key.
     */
    val firstProductId: String get() = payload.products.firstOrNull() ?: ""

    override fun getName(): String = firstProductId

    override fun getKey(): String = payload.purchaseToken

    override fun getValue(): String = payload.originalJson

    override fun getSignature(): String = payload.signature

    override fun getSubtitle(): String? = parts.first

    override fun buildParams(options: RegistryStore): Map<String, Any> =
        mapOf("productId" to firstProductId, "purchaseToken" to payload.purchaseToken, "signature" to payload.signature)

    override fun onStop() {
        // Without a client, nothing is consumed or acknowledged.
        val client = billingClient ?: return
        val token = payload.purchaseToken
        // Only state 1 is consumed; state 0, state 2 and unknown products are acknowledged, and
        // only when not yet acknowledged, so a pack that was acknowledged before is left alone.
        if (RegistryStore.stateOf(firstProductId) == 1) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { r, _ -> check(r) }
        } else if (!payload.isAcknowledged) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), ::check)
        }
    }

    private fun check(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK)
            AppLog.instance.reportError(AuthException(firstProductId, result.toString()), true)
    }
}
