/*
 * Connects a Play Billing client, keeps it connected, and uses it to look up product prices,
 * launch purchases and collect owned and past purchases. Results are not returned; they are sent
 * through TaskDispatch events. connect must run first because it creates billingClient: several
 * methods use billingClient!! and would throw before then, while queryPurchases and
 * queryPurchaseHistory skip the query instead. queryProductDetails and queryPurchases start one
 * async query per product type and merge the replies in a callback registered with
 * subscribeWithId, which forwards the merged result when it receives data == -1.
 * launchPurchaseFlow queues a CancelToken that the purchases listener and a 10 second timer
 * compete for through compareAndSet, so only one of them reports that flow's outcome.
 */
package com.session

import android.net.Uri
import com.android.billingclient.api.BillingClient
import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic
import kotlin.time.Duration.Companion.seconds

/**
 * repository is used in two ways: splitByState divides product ids into two query groups, and
 * nameRegistry.stateOf filters history records.
 */
class BillingManager(val repository: SyncManager) {

    /**
     * Queue of tokens for launched flows, in launch order. The purchases listener takes the oldest
     * token, and the timeout removes its own token, so each purchase update is matched to the
     * earliest flow that is still pending.
     */
    private val pendingFlows =
            mutableListOf<CancelToken>()

    // Set once the acknowledged product ids have been reported
    private val historyDone = atomic(false)
    /**
     * Stays null until connect assigns it. The reconnect lambdas and every query read this field
     * rather than a local copy.
     */
    private var billingClient: BillingClient? = null
    /**
     * A getter with no backing field, so the decode runs again on every read.
     */
    val productType: String
        get() = com.session.Decoders.decode(byteArrayOf(), byteArrayOf())



    /**
     * Call once before any other method. It registers the history handler, builds the client with
     * its purchase listener, and starts the connection, which retries itself on transient
     * failures.
     */
    fun connect() {
        // Register billing-specific handler for history queries
        TaskDispatch.getQueue().registerEntry(com.session.Decoders.decode(byteArrayOf(), byteArrayOf()),
            EventQueue<Set<String>>(EventType.H.ordinal) { data, meta, requestId ->
                com.session.Decoders.decode(byteArrayOf(121, 59), byteArrayOf(9))
                // The handler's arguments are passed on by position: the Int event id, the set of
                // product ids to skip, and the optional state wrapper.
                queryPurchaseHistory(data, meta, requestId)
            }.addTags(EventType.G.ordinal)
        )

        // The listener runs for every purchase update the billing library delivers, whether or not
        // it matches a flow queued in pendingFlows.
        val client =
            com.android.billingclient.api.BillingClient
                .newBuilder(com.session.AppContext.activity)
                .setListener { result, purchases ->
                    com.session.Decoders.decode(byteArrayOf(121, 57), byteArrayOf(9))

                    // Mark cancel token as fired
                    val cancelToken = pendingFlows.removeFirstOrNull()
                    // countToFire is set only when a token was queued and the timer has not
                    // already claimed it. With an empty queue, or a token the timer already fired,
                    // it stays null.
                    val countToFire = if (cancelToken != null && cancelToken.cancelled.compareAndSet(false, true)) {
                        cancelToken.count
                    } else null

                    // Logs the raw result and purchase list at debug level.
                    Napier.d { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + result.toString() + com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) + purchases.toString() }
                    val responseCode = result.responseCode
                    // On OK, every purchase is wrapped and one batch is dispatched under
                    // EventType.D, even when purchases is null (an empty batch) or countToFire is
                    // null.
                    if (responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        val items =
                                mutableListOf<PurchaseConsumer>()
                        if (purchases != null) for (purchase in purchases) {
                            // This reads back the profile id that launchPurchaseFlow set, of the
                            // form profileId^productId^hashText^debugIdPart, or null if the
                            // purchase has none. SplitParts receives it unchanged.
                            val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
                            val parts = com.session.SplitParts(profileId)
                            items.add(
                                    com.session.PurchaseConsumer(
                                            billingClient,
                                            purchase,
                                            parts
                                    )
                            )
                        }
                        com.session.TaskDispatch.dispatch(
                                com.session.EventType.D.ordinal,
                                com.session.SyncManager.SyncBatch(countToFire, items),
                                true
                        )
                    } else {
                        // Several billing codes share one ErrorCode. For example, SERVICE_TIMEOUT
                        // and SERVICE_UNAVAILABLE both become F, and any code not listed becomes
                        // E.
                        val error =
                                when (responseCode) {
                                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
                                            com.session.ErrorCode.F
                                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                                            com.session.ErrorCode.v
                                    BillingClient.BillingResponseCode.USER_CANCELED ->
                                            com.session.ErrorCode.B
                                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                                            com.session.ErrorCode.x
                                    BillingClient.BillingResponseCode.DEVELOPER_ERROR ->
                                            com.session.ErrorCode.w
                                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                                            com.session.ErrorCode.C
                                    else -> com.session.ErrorCode.E
                                }
                        // Only fire callback if we haven't timed out already
                        if (countToFire != null) {
                            // Errors are reported and enqueued only for a flow this listener
                            // claimed. A late update after the timeout has already fired is
                            // dropped here.
                            com.session.AppLog.instance.reportError(com.session.AuthException(com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)), AppLog.instance.getMessage(error.ordinal)), true)
                            com.session.TaskDispatch.enqueueEvent(countToFire, 0, error.ordinal)
                        }
                    }
                }
                .enablePendingPurchases()
                .build()

        // Assigned before startConnection so the retry lambdas and the purchase listener can reach
        // the client through the field.
        billingClient = client
        client.startConnection(
                object : com.android.billingclient.api.BillingClientStateListener {
                    override fun onBillingSetupFinished(result: com.android.billingclient.api.BillingResult) {
                        com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
                        val responseCode = result.responseCode

                        // transient service errors: retry the connection
                        if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                                responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
                                responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                        ) {
                            // `this` is the anonymous state listener, so the retry five seconds
                            // later reuses the same callbacks. It repeats for as long as setup
                            // keeps returning these codes.
                            com.session.Dispatcher.postDelayed(5.0.seconds) {
                                billingClient!!.startConnection(this)
                            }
                            // Transient codes return here, so they are never reported as errors.
                            return
                        }
                        when (responseCode) {
                            // The level provider returns 1 after a successful setup and 0 after a
                            // disconnect. Any other setup code is reported with the code appended
                            // to the message, and no retry is made.
                            com.android.billingclient.api.BillingClient.BillingResponseCode.OK ->
                                    com.session.Diagnostics.setLevelProvider { 1 }
                            else ->
                                    com.session.AppLog.instance.reportError(
                                            com.session.AuthException(
                                                    com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) + responseCode
                                            ), true
                                    )
                        }
                    }

                    // A disconnect lowers the level provider to 0 and schedules a reconnect after
                    // five seconds with this same listener.
                    override fun onBillingServiceDisconnected() {
                        com.session.Diagnostics.setLevelProvider { 0 }
                            com.session.Dispatcher.postDelayed(5.0.seconds) {
                                billingClient!!.startConnection(this)
                            }
                    }
                }
        )
    }

    fun logProductList(products: List<String>) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Splits the ids into two groups with repository.splitByState and issues one details query for
     * each non-empty group. The merged map is finally dispatched to requestId. For example, one id
     * in each group gives queriesCount 2 and queryTypes {0, 1}.
     */
    fun queryProductDetails(products: List<String>, requestId: Int) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        Napier.d { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + products.toString() }
        val (subProductIds, inApProductIds) =
            repository.splitByState(products)

        val queriesCount = (if (subProductIds.isNotEmpty()) 1 else 0) +
            (if (inApProductIds.isNotEmpty()) 1 else 0)

        // Merged results from both queries
        val combinedMap = mutableMapOf<String, com.session.Record>()

        // cached is the id the per-type replies are sent to. meta carries each reply's map, and
        // putAll means a later reply overwrites an earlier one for the same product id. When data
        // is -1, the whole map goes to the caller's requestId.
        val cached = TaskDispatch.getQueue().subscribeWithId<Map<String, com.session.Record>?>(queriesCount) { data, meta, _ ->
            com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
            if (meta != null) combinedMap.putAll(meta)
            if (data == -1) {
                Napier.i { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + combinedMap.toString() }
                TaskDispatch.dispatch(requestId, combinedMap)
            }
        }

        // mutableSetOf keeps insertion order, so type 0 (the first group) is queried before type
        // 1.
        val queryTypes = mutableSetOf<Int>()
        if (subProductIds.isNotEmpty()) queryTypes.add(0)
        if (inApProductIds.isNotEmpty()) queryTypes.add(1)

        // One details query per product type
        for (queryType in queryTypes) {
            // queryDetails receives cached as its request id, so its reply goes to the merging
            // callback above, not straight to the caller.
            AppUtils.runSafely(cached) { queryDetails(queryType, subProductIds, inApProductIds, cached) }
        }
    }

    /**
     * Builds and sends one ProductDetails query for a single group. Both groups are passed along
     * so the SKU fallback can pick the same group again.
     */
    private fun queryDetails(
        queryType: Int,
        subProductIds: List<String>,
        inApProductIds: List<String>,
        requestId: Int
    ) {

        val queryParamsBuilder =
                com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
        // Type 0 selects the first group returned by splitByState; any other value selects the
        // second.
        val subset = if (queryType == 0) subProductIds else inApProductIds

        val products =
                subset.map { key ->
                    com.android.billingclient.api.QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(key)
                            .setProductType(com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)))
                            .build()
                }
        queryParamsBuilder.setProductList(products)

        // The callback runs asynchronously and passes every input through, because
        // onProductDetailsResult may need to start the legacy query.
        billingClient!!.queryProductDetailsAsync(queryParamsBuilder.build()) { result, details ->
            onProductDetailsResult(
                    queryType,
                    subProductIds,
                    inApProductIds,
                    requestId,
                    result,
                    details
            )
        }
    }

    /**
     * Turns a details reply into Record entries keyed by product id and dispatches them to
     * requestId. An OK reply with no details dispatches null without reporting anything. An error
     * with code -2 switches to the SKU query and dispatches nothing here.
     */
    private fun onProductDetailsResult(
            queryType: Int,
            subProductIds: List<String>,
            inApProductIds: List<String>,
            requestId: Int,
            result: com.android.billingclient.api.BillingResult,
            details: List<com.android.billingclient.api.ProductDetails>
    ) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())

        val responseCode = result.responseCode
        if (responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK &&
                        details.isNotEmpty()
        ) {
            val combined = mutableMapOf<String, com.session.Record>()

            for (productDetails in details) {
                // A product whose type matches neither decoded string adds no Record. When both
                // strings match, the first branch wins.
                when (productDetails.productType) {
                    com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) -> {
                        val offerList = productDetails.subscriptionOfferDetails
                        // Uses the last pricing phase of the last offer. For example, an offer
                        // with a free trial phase followed by a paid phase records the paid phase.
                        // A subscription with no offers or phases is left out of the map.
                        val mostRecent = offerList?.lastOrNull()
                        val lastOrNull = mostRecent?.pricingPhases?.pricingPhaseList?.lastOrNull()
                        if (lastOrNull != null) {
                            // valueObject keeps the ProductDetails so launchPurchaseFlow can build
                            // flow parameters from it. hashText holds the formatScaled price in
                            // micros, and digest holds the currency code.
                            combined[productDetails.productId] =
                                    com.session.Record(
                                            productId = productDetails.productId,
                                            name = productDetails.name,
                                            value = lastOrNull.formattedPrice,
                                            hashText = com.session.formatScaled(lastOrNull.priceAmountMicros),
                                            digest = lastOrNull.priceCurrencyCode,
                                            valueObject = productDetails
                                    )
                        }
                    }
                    com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) -> {
                        // The !! throws if a matched product has no one-time offer details.
                        val priceDetails = productDetails.oneTimePurchaseOfferDetails!!
                        combined[productDetails.productId] =
                                com.session.Record(
                                        productId = productDetails.productId,
                                        name = productDetails.name,
                                        value = priceDetails.formattedPrice,
                                        hashText = com.session.formatScaled(priceDetails.priceAmountMicros),
                                        digest = priceDetails.priceCurrencyCode,
                                        valueObject = productDetails
                                )
                    }
                }
            }

            // The map is dispatched even if every product was skipped, so it can be empty.
            com.session.TaskDispatch.dispatch(requestId, combined, true)

        } else {
            if (responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                com.session.AppLog.instance.reportError(
                        Exception(
                                com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) +
                                        responseCode +
                                        com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) +
                                        result.debugMessage
                        ), true
                )

                // Fallback: SKUDetails
                if (responseCode == -2) {
                    // The fallback requeries the same group under the same request id, so its
                    // reply still reaches the merging callback.
                    val type = if (queryType == 0) subProductIds else inApProductIds
                    querySkuDetails(queryType, type, requestId)
                    return
                }
            }
            // Reached for an OK reply with no details, and for any error other than -2.
            com.session.TaskDispatch.dispatch(requestId, null, true)
        }
    }

    /**
     * Runs the legacy query through runSafely with the same request id.
     */
    private fun querySkuDetails(queryType: Int, productIDs: List<String>, requestId: Int) {
        com.session.AppUtils.runSafely(requestId) { querySkus(queryType, productIDs, requestId) }
    }

    private fun querySkus(queryType: Int, productIDs: List<String>, requestId: Int) {
        val skuBuilder = com.android.billingclient.api.SkuDetailsParams.newBuilder()

        if (queryType == 0) {
            skuBuilder
                    .setType(com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)))
                    .setSkusList(productIDs)
        } else {
            skuBuilder
                    .setType(com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)))
                    .setSkusList(productIDs)
        }

        // The legacy async query. Its reply goes to onSkuDetailsResult with the unchanged request
        // id.
        billingClient!!.querySkuDetailsAsync(skuBuilder.build()) { result, details ->
            onSkuDetailsResult(requestId, result, details)
        }
    }

    /**
     * Mirrors onProductDetailsResult for the legacy SKU reply. Records are keyed by sku and store
     * the SkuDetails as valueObject. An OK reply with null or empty details dispatches null
     * without reporting.
     */
    private fun onSkuDetailsResult(
            requestId: Int,
            result: com.android.billingclient.api.BillingResult,
            details: List<com.android.billingclient.api.SkuDetails>?
    ) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        val responseCode = result.responseCode

        if (responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK &&
                        details != null &&
                        details.isNotEmpty()
        ) {
            val combined = mutableMapOf<String, com.session.Record>()
            for (skuDetail in details) {
                com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
                combined[skuDetail.sku] =
                        com.session.Record(
                                productId = skuDetail.sku,
                                name = skuDetail.title,
                                value = skuDetail.introductoryPrice,
                                hashText = com.session.formatScaled(skuDetail.priceAmountMicros),
                                digest = skuDetail.priceCurrencyCode,
                                valueObject = skuDetail
                        )
            }
            com.session.TaskDispatch.dispatch(requestId, combined, true)
        } else {
            if (responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                com.session.AppLog.instance.reportError(
                        Exception(
                                com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) +
                                        responseCode +
                                        com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) +
                                        result.debugMessage
                        ), true
                )
            }
            com.session.TaskDispatch.dispatch(requestId, null, true)
        }
    }

    /**
     * offer must be a Record produced by the detail queries. Its valueObject chooses the flow:
     * ProductDetails uses product-details params, and anything else is cast to SkuDetails. Every
     * failure is reported as a TaskDispatch event under EventType.y.
     */
    fun launchPurchaseFlow(
            offer: Record,
            profileId: String?,
    ) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        val params = com.android.billingclient.api.BillingFlowParams.newBuilder()

        when (val details = offer.valueObject) {
            is com.android.billingclient.api.ProductDetails -> {
                val paramsList =
                        when (details.productType) {
                            // A product matching the first string is bought without an offer
                            // token. One matching the second uses the token of its first
                            // subscription offer.
                            com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) ->
                                    listOf(
                                            com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
                                                    .newBuilder()
                                                    .setProductDetails(details)
                                                    .build()
                                    )
                            com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) ->
                                    details.subscriptionOfferDetails?.let { offers ->
                                        val token = offers[0].offerToken
                                        listOf(
                                                com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
                                                        .newBuilder()
                                                        .setOfferToken(token)
                                                        .setProductDetails(details)
                                                        .build()
                                        )
                                    }
                            else -> null
                        }
                // A null paramsList means the type matched neither string or the subscription had
                // no offers. The flow is then rejected with ErrorCode.v, and no token is queued.
                if (paramsList == null) {
                    com.session.TaskDispatch.enqueueEvent(
                            com.session.EventType.y.ordinal,
                            0,
                            com.session.ErrorCode.v.ordinal
                    )
                    return
                }
                params.setProductDetailsParamsList(paramsList)
            }
            else -> {
                // Legacy SKU flow
                com.session.AppLog.instance.reportError(Exception(com.session.Decoders.decode(byteArrayOf(), byteArrayOf())))
                params.setSkuDetails(
                        offer.valueObject as com.android.billingclient.api.SkuDetails
                )
            }
        }

        // Outside debug builds, the last part of the profile id is the bus display name, or
        // hostName if that is null. In debug builds it is a decoded string.
        val debugIdPart = if (!com.session.Constants.instance.isDebug()) {
            com.session.Diagnostics.bus.getDisplayName()
                ?: com.session.Diagnostics.settings.hostName
        } else com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        // The profile id joins four parts with '^'. For example, profileId "u7", productId "gold",
        // hashText "h" and debugIdPart "d" give "u7^gold^h^d", and a null profileId gives
        // "^gold^h^d". The purchases listener later hands this string to SplitParts.
        val flowParams = params
                .setIsOfferPersonalized(true)
                .setObfuscatedAccountId(com.session.CodecUtils.digestString(com.session.Diagnostics.store.trackingId))
                .setObfuscatedProfileId(
                        (profileId ?: "") + '^' + offer.productId + '^' + offer.hashText + '^' + debugIdPart
                )
                .build()

        // Any Throwable from launchBillingFlow is caught and reported the same way as a failed
        // launch.
        try {
            val result =
                    billingClient!!.launchBillingFlow(
                            com.session.AppContext.activity,
                            flowParams
                    )

            val responseCode = result.responseCode
            // Only a launch that returned OK queues a token, so the purchases listener pairs only
            // with flows that actually opened.
            if (responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                // Track this flow so we can fire a timeout callback if user hangs
                val token = com.session.CancelToken(com.session.EventType.y.ordinal)
                pendingFlows.add(token)

                // If the Sheet doesn't fire within 10 seconds, invalidate with a timed-out callback
                com.session.Dispatcher.postDelayed(10.0.seconds) {
                    // This compareAndSet competes with the listener's. If the listener wins, this
                    // block does nothing. If the timer wins, it removes the token and enqueues the
                    // token's count with 1 and ErrorCode.f.
                    if (token.cancelled.compareAndSet(false, true)) {
                        Napier.d { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) }
                        pendingFlows.remove(token)
                        com.session.TaskDispatch.enqueueEvent(
                                token.count,
                                1,
                                com.session.ErrorCode.f.ordinal
                        )
                    }
                }
            } else {
                // A non-OK launch is reported with its response code appended, and enqueued under
                // EventType.y with ErrorCode.E.
                com.session.AppLog.instance.reportError(
                        com.session.AuthException(
                                com.session.Decoders.decode(byteArrayOf(), byteArrayOf()),
                                com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) +
                                        responseCode
                        ), true
                )
                com.session.TaskDispatch.enqueueEvent(
                        com.session.EventType.y.ordinal,
                        0,
                        com.session.ErrorCode.E.ordinal
                )
            }
        } catch (e: Throwable) {
            com.session.AppLog.instance.reportError(e)
            com.session.TaskDispatch.enqueueEvent(
                    com.session.EventType.y.ordinal,
                    0,
                    com.session.ErrorCode.E.ordinal
            )
        }
    }

    /**
     * Queries owned purchases of both product types and dispatches them as one batch.
     * The first completed run also dispatches the ids of acknowledged purchases.
     */
    fun queryPurchases(totalRequestId: Int) {
        // Two product types, so the merging callback is registered for two replies.
        val types = listOf(0, 1)
        val allPurchases = mutableListOf<com.session.BaseWorker>()

        // Each reply's purchase list is appended. A failed type dispatches null and adds nothing,
        // so the final batch can hold only one type's purchases.
        val cached = TaskDispatch.getQueue().subscribeWithId<List<com.session.BaseWorker>?>(types.size) { data, meta, _ ->
            com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
            if (meta != null) allPurchases.addAll(meta)

            if (data == -1) {
                // The compareAndSet lets only the first completed run in this object's lifetime
                // send the acknowledged ids under EventType.H. Later runs skip this block.
                if (historyDone.compareAndSet(false, true)) {
                    val created = mutableSetOf<String>()
                    for (item in allPurchases) {
                        // The cast holds because the replies below dispatch only PurchaseConsumer
                        // items.
                        val consumer = (item as PurchaseConsumer)
                        com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
                        if (consumer.payload.isAcknowledged) created.add(consumer.firstProductId)
                    }
                    com.session.TaskDispatch.dispatch(com.session.EventType.H.ordinal, created)
                }
                // Every completed run, first or not, dispatches the full batch under EventType.D
                // with the caller's totalRequestId.
                TaskDispatch.dispatch(EventType.D.ordinal, SyncManager.SyncBatch(totalRequestId, allPurchases))
            }
        }

        for (purchaseType in types) {
            // Type 1 selects the first decoded string; type 0 selects the second.
            val forType = if (purchaseType == 1) com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) else com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
            AppUtils.runSafely(cached) {
                // Without a client, this type returns early and dispatches nothing to cached.
                val billing = billingClient ?: return@runSafely
                billing.queryPurchasesAsync(
                        com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                                .setProductType(forType)
                                .build()
                ) { result, purchases ->
                    com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
                    com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
                    val responseCode = result.responseCode
                    Napier.i { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + responseCode + com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) + purchases.size }
                    if (responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        val items =
                                mutableListOf<PurchaseConsumer>()
                        for (purchase in purchases) {
                            // The current client is read from the field for each purchase and
                            // stored in the consumer.
                            val billingClient1 = billingClient
                            com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
                            val accountId = purchase.accountIdentifiers?.obfuscatedProfileId
                            val split = com.session.SplitParts(accountId)
                            items.add(
                                    com.session.PurchaseConsumer(
                                            billingClient = billingClient1,
                                            payload = purchase,
                                            parts = split
                                    )
                            )
                        }
                        // Dispatches this type's items to the merging callback. An error
                        // dispatches null instead.
                        TaskDispatch.dispatch(cached, items, true)
                    } else {
                        com.session.AppLog.instance.reportError(
                                Exception(com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + responseCode), true
                        )
                        TaskDispatch.dispatch(cached, null, true)
                    }
                }
            }
        }
    }

    fun clearPending(callerId: Int) {
        // No-op
    }

    // Purchase history check
    fun queryPurchaseHistory(eventId: Int, created: Set<String>, p: com.session.StateWrapper?) {
        // Logs the set of product ids to skip.
        Napier.i { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + created.toString() }

        // One history query per type. The replies are not merged, so each type may dispatch its
        // own batch.
        for (type in listOf(com.session.Decoders.decode(byteArrayOf(), byteArrayOf()), com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)))) {
            // Without a client, both queries are skipped and nothing is dispatched.
            val client = billingClient ?: continue
            client.queryPurchaseHistoryAsync(
                com.android.billingclient.api.QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(type)
                    .build()
            ) { result, records ->
                handleHistoryResult(created, result, records)
            }
        }
    }

    /**
     * Converts history records into ShareItem entries. Records are dropped when they have no
     * product, have a null or 1 state in nameRegistry, or have an id in created. Any remaining
     * entries are dispatched as one batch.
     */
    private fun handleHistoryResult(
        created: Set<String>,
        result: com.android.billingclient.api.BillingResult,
        records: List<com.android.billingclient.api.PurchaseHistoryRecord>?
    ) {
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))
        com.session.Decoders.decode(byteArrayOf(), byteArrayOf())
        val responseCode = result.responseCode
        // A non-OK reply is reported with its code appended and produces no batch.
        if (responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            com.session.AppLog.instance.reportError(
                Exception(com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + responseCode), true
            )
            return
        }

        val found = mutableListOf<com.session.ShareItem>()
        for (record in records ?: emptyList()) {
            // Only the first product of each record is considered; a record with no products is
            // skipped.
            val productId = record.products.getOrNull(0) ?: continue
            val state = repository.nameRegistry.stateOf(productId)
            // skip products without a known state and those in state 1
            if (state == null || state == 1) continue
            Napier.d { com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + record.originalJson }
            // Ids in created are skipped only after the state check, so they still reach the debug
            // log above.
            if (productId in created) continue

            // A purchaseTime of 0 or less falls back to the current time. For example, 0 becomes
            // System.currentTimeMillis().
            val millitime = if (record.purchaseTime > 0) record.purchaseTime else System.currentTimeMillis()
            // The purchase token is stored as sessionToken and the signature as deviceId.
            found.add(com.session.ShareItem(
                appId = productId,
                sessionToken = record.purchaseToken,
                deviceId = record.signature,
                timestamp = millitime
            ))
        }

        // Nothing is dispatched when every record was filtered out. A batch that is sent carries a
        // null request id.
        if (found.isNotEmpty()) {
            com.session.TaskDispatch.dispatch(com.session.EventType.D.ordinal, com.session.SyncManager.SyncBatch(null, found))
        }
    }

    // Subscription management — opens Play Store subscription settings
    fun openSubscriptionSettings(sku: String?) {
        // The URL is a decoded prefix followed by the app's package name. A non-empty sku appends
        // a decoded part and the encoded sku; for example, "gold plan" becomes "gold%20plan".
        var url = com.session.Decoders.decode(byteArrayOf(), byteArrayOf()) + com.session.AppContext.activity.packageName
        if (!sku.isNullOrEmpty()) {
            url += com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9)) + Uri.encode(sku)
        }
        // Any Throwable, such as having no activity that can handle the intent, is reported
        // instead of propagating.
        try {
            // The intent is limited to a single package by setPackage, and it carries the URL as
            // data and FLAG_ACTIVITY_NEW_TASK.
            startActivitySafely(com.session.AppContext.activity, android.content.Intent(com.session.Decoders.decode(byteArrayOf(), byteArrayOf(9))).apply {
                data = Uri.parse(url)
                setPackage(com.session.Decoders.decode(byteArrayOf(), byteArrayOf()))
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        } catch (e: Throwable) {
            com.session.AppLog.instance.reportError(e)
        }
    }

    companion object {
        @JvmStatic
        fun startActivitySafely(activity: android.app.Activity, intent: android.content.Intent?) {
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) return;
            activity.startActivity(intent)
        }
    }
}
