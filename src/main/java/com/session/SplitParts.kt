/*
 * Splits a string and exposes its first four pieces; missing pieces, or all of them for null
 * input, are null.
 */
package com.session

class SplitParts(s: String?) {
    private val parts: List<String> = s?.split(*charArrayOf()) ?: emptyList()
    val first: String? = if (parts.isNotEmpty()) parts[0] else null
    val second: String? = if (parts.size > 1) parts[1] else null
    val third: String? = if (parts.size > 2) parts[2] else null
    val fourth: String? = if (parts.size > 3) parts[3] else null
}
