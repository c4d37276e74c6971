/*
 * Uses form encoding, which writes spaces as plus signs: "a b&c" becomes "a+b%26c".
 */
package com.session

import java.net.URLEncoder

/** Percent-encodes text for a URL's query. */
object UriCodec {
    fun encode(s: String): String = URLEncoder.encode(s, Charsets.UTF_8.name())
}
