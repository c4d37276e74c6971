/*
 * Takes AppsFlyer attribution callbacks for one request index and passes the conversion result to
 * Responder. On success it logs the data and dispatches a copy. On failure it reports the error
 * and dispatches null. App-open attribution and attribution failures are only debug-logged and
 * dispatch nothing.
 */
package com.session

import com.appsflyer.AppsFlyerConversionListener

class ConversionCallback(private val index: Int) : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        AnalyticsTracker.logger.logDebug(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())) { "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${data?.toString()}" }
        // toMap passes a read-only copy. Null data dispatches null, which looks the same as a
        // failure to the receiver.
        Responder.dispatch(index,data?.toMap())
    }

    override fun onConversionDataFail(error: String?) {
        // A null error message is reported as an empty string.
        ErrorLogger.instance.reportError(
            LogEntry(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()), error ?: ""
            ), true
        )
        Responder.dispatch(index,null)
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        AnalyticsTracker.logger.logDebug(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())) { "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${data?.toString()}" }
    }

    override fun onAttributionFailure(error: String?) {
        AnalyticsTracker.logger.logDebug(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())) { "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}${error}" }

    }
}
