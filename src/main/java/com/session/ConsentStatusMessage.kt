/*
 * Lazily builds the debug text logged before the form decision: a decoded prefix followed by the
 * consent status at that moment.
 */
package com.session

import com.google.android.ump.ConsentInformation

internal class ConsentStatusMessage(private val consentInfo: ConsentInformation) : () -> String {
    override fun invoke(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + consentInfo.consentStatus
    }
}
