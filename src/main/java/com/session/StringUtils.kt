/*
 * Holds string helpers: random strings drawn from a decoded character pool, running input through
 * Rc4Cipher with the help URL, and capitalizing the first letter.
 */
package com.session

import kotlin.random.Random

object StringUtils {
    val CHAR_POOL: String

    fun randomString(i: Int): String {
        val builder = StringBuilder(i)
        val random =
            Random.Default
        for (i1 in 0 until i) {
            // Indexes 0..61 are picked, so CHAR_POOL needs at least 62 characters.
            val nextInt = random.nextInt(62)
            builder.append(CHAR_POOL[nextInt])
        }
        return builder.toString()
    }

    fun decrypt(str: String): String {
        val helpUrl =
            Constants.instance.helpUrl
        return Rc4Cipher.INSTANCE.processBase64(helpUrl, str).decodeToString()
    }

    fun capitalize(str: String): String {
        var str = str
        if (str.length > 0) {
            val first = str[0]
            // "hello" becomes "Hello"; empty input is returned unchanged.
            str = (if (first.isLowerCase()) first.titlecase() else first.toString()) + str.substring(1)
        }
        return str
    }

    init {
        CHAR_POOL = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}
