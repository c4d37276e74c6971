/*
 * Lazily builds the debug text logged after the consent form closes: a decoded prefix followed by
 * the current consent status.
 */
package com.session

import com.google.android.ump.ConsentInformation

internal class ConsentFormStatusMessage(private val consentInfo: ConsentInformation) : () -> String {
    override fun invoke(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + consentInfo.consentStatus
    }
}
