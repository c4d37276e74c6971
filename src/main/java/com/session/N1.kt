package com.session

import android.content.Context

/** The app's own cipher for values it sends: RC4 keyed by the package name, carried as Base64. */
object N1 {
    fun a(context: Context, s: String): String =
        Rc4Cipher.INSTANCE.transformToHex(context.packageName, s.encodeToByteArray())

    fun b(s: String): String =
        Rc4Cipher.INSTANCE.processHex(AppContext.applicationContext.packageName, s).decodeToString()
}
