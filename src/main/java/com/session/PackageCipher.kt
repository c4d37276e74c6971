/*
 * encrypt takes a Context, while decrypt uses the application context; both key on the same
 * package name, so decrypt(encrypt(ctx, s)) returns s for the app's own contexts. Text goes
 * through UTF-8 in both directions.
 */
package com.session

import android.content.Context

/** The app's own cipher for values it sends: RC4 keyed by the package name, carried as Base64. */
object PackageCipher {
    fun encrypt(context: Context, s: String): String =
        Rc4Cipher.INSTANCE.transformToBase64(context.packageName, s.encodeToByteArray())

    fun decrypt(s: String): String =
        Rc4Cipher.INSTANCE.processBase64(AppContext.applicationContext.packageName, s).decodeToString()
}
