/*
 * Runs the Google User Messaging Platform consent flow and builds the ad bindings that depend on
 * diagnostics settings. requestConsent wraps the caller's callback in a ConsentResultHandler, then
 * the flow passes through requestConsentUpdate, loadConsentForm and showConsentFormIfRequired, and
 * through onConsentFormDismissed when a form is shown. Every step hands on the same two-flag
 * callback, meaning (consent given, form shown). The handler stores the outcome in consent and
 * tells the queued listeners, so addConsentListener works both before and after the flow has
 * finished.
 */
package com.session

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import io.github.aakira.napier.Napier

/**
 * UMP consent flow: requests the consent information, shows the consent form when required
 * and reports the outcome via callback. Form errors are reported to ErrorLogger and end the
 * flow with (false, false).
 */
internal object AdsConsent {
    /**
     * No binding is built when Diagnostics.settings.label is empty; otherwise the interstitial
     * handler is cached for 1800000 ms, which is 30 minutes.
     */
    fun buildInterstitialBinding(): AdConfig.Binding? {
        val settings = Diagnostics.settings
        if (settings.label.isEmpty()) {
            return null
        }
        return AdConfig.Binding(
            handler = AdMobInterstitial(),
            ttlMillis = 1800000
        )
    }

    /**
     * This follows the same pattern as the interstitial builder, but the gate is cacheKey and the
     * handler is a RewardedAdSource.
     */
    fun buildRewardedBinding(): AdConfig.Binding? {
        val settings = Diagnostics.settings
        if (settings.cacheKey.isEmpty()) {
            return null
        }
        return AdConfig.Binding(
            handler = RewardedAdSource(),
            ttlMillis = 1800000
        )
    }

    fun initializeAds() {
        val activity = AppContext.activity
        // onAdsInitialized is passed as the completion listener, and it does nothing with the
        // status.
        MobileAds.initialize(activity, ::onAdsInitialized)
    }

    /**
     * This handles a failed consent info request in the same way onConsentError handles a failed
     * form load: it logs a non-fatal report, then ends the flow with (false, false).
     */
    fun reportFormError(callback: (Boolean, Boolean) -> Unit, error: FormError) {
        val decoder = StringDecoder.decoder
        val message = decoder.decode(byteArrayOf(), byteArrayOf(9)) + error.message
        ErrorLogger.instance.reportError(Exception(message), false)
        callback(false, false)
    }

    /**
     * Null or empty input returns defaultValue. Otherwise the input is split, and the last segment
     * replaces the result unless it equals the decoded comparison string.
     */
    fun pickLastSegment(message: String?): String {
        var result = defaultValue
        if (!message.isNullOrEmpty()) {
            val segments = message.split(*charArrayOf())
            val last = if (segments.isNotEmpty()) segments.last() else result
            if (last != StringDecoder.decode(byteArrayOf(), byteArrayOf())) {
                result = last
            }
        }
        return result
    }

    fun requestConsent(callback: (Boolean) -> Unit) {
        // The outcome is stored in consent before anyone is notified. The queued listeners run
        // first and the caller's callback runs last.
        val handler = ConsentResultHandler { given -> consent = given; listeners.forEach { it(given) }; callback(given) }
        requestConsentUpdate(handler)
    }

    fun requestConsentUpdate(callback: (Boolean, Boolean) -> Unit) {
        // The request uses the builder's defaults with no options set.
        val request = ConsentRequestParameters.Builder().build()
        val consentInfo = UserMessagingPlatform.getConsentInformation(AppContext.activity)
        // On success, the same consentInfo object goes on to loadConsentForm. On failure, the
        // error is reported through reportFormError.
        consentInfo.requestConsentInfoUpdate(
            AppContext.activity,
            request,
            { loadConsentForm(consentInfo, callback) },
            { reportFormError(callback, it) },
        )
    }

    fun loadConsentForm(consentInfo: ConsentInformation, callback: (Boolean, Boolean) -> Unit) {
        // With no form available, the flow ends as (false, false) and reports no error. The status
        // is not checked at this point, so it ends this way even when it is NOT_REQUIRED.
        if (!consentInfo.isConsentFormAvailable) {
            callback(false, false)
            return
        }
        UserMessagingPlatform.loadConsentForm(
            AppContext.activity,
            { showConsentFormIfRequired(consentInfo, callback, it) },
            { onConsentError(callback, it) }
        )
    }

    fun showConsentFormIfRequired(consentInfo: ConsentInformation, callback: (Boolean, Boolean) -> Unit, form: ConsentForm) {
        Napier.d(message = ConsentStatusMessage(consentInfo))
        // other values are ignored
        when (consentInfo.consentStatus) {
            // Only this branch waits for the user, and the callback is deferred until the form is
            // dismissed.
            ConsentInformation.ConsentStatus.REQUIRED -> {
                val activity = AppContext.activity
                form.show(activity) { onConsentFormDismissed(callback, consentInfo, it) }
            }
            // Consent counts as given here, but the form-shown flag stays false, so
            // ConsentResultHandler sends no event.
            ConsentInformation.ConsentStatus.NOT_REQUIRED, ConsentInformation.ConsentStatus.OBTAINED -> callback(true, false)
            ConsentInformation.ConsentStatus.UNKNOWN -> callback(false, false)
        }
    }

    /**
     * After the form closes without an error, consent is true only if the status is now OBTAINED;
     * any other status gives (false, true).
     */
    fun onConsentFormDismissed(callback: (Boolean, Boolean) -> Unit, consentInfo: ConsentInformation, formError: FormError?) {
        if (formError != null) {
            val combined = StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + formError.message
            ErrorLogger.instance.reportError(Exception(combined), false)
            callback(false, false)
            return
        }
        Napier.d(message = ConsentFormStatusMessage(consentInfo))
        callback(consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED, true)
    }

    /**
     * This is reached when the consent form fails to load after consent info was updated.
     */
    fun onConsentError(callback: (Boolean, Boolean) -> Unit, formError: FormError) {
        val message = StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + formError.message
        ErrorLogger.instance.reportError(Exception(message), false)
        callback(false, false)
    }

    fun onAdsInitialized(status: InitializationStatus) {
        // Nothing to do once the ads SDK has initialized.
    }

    /**
     * consent stays null until the first outcome, and listeners holds only the callbacks added
     * before that point.
     */
    private var consent: Boolean? = null
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    // Told the consent outcome once it is known, or at once if it already is
    fun addConsentListener(listener: (Boolean) -> Unit) {
        // When consent is known, let returns a non-null Unit, so the elvis branch is skipped and
        // the listener is never stored.
        consent?.let(listener) ?: listeners.add(listener)
    }

    /**
     * This is the fallback result of pickLastSegment.
     */
    val defaultValue = StringDecoder.decode(byteArrayOf(), byteArrayOf())
}
