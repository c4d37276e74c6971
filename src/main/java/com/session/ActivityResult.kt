/*
 * Holds the request code, result code and optional intent from an activity result, and renders
 * them with decoded labels in toString.
 */
package com.session

import android.content.Intent

data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?) {
    override fun toString(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + requestCode +
            StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + resultCode +
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data + ")"
    }
}
