/*
 * Divides a Long by a scale and rounds half up to two decimals, so 1_234_567 gives 1.23.
 */
package com.session

import java.math.BigDecimal

fun formatScaled(value: Long, scale: Int = 1_000_000): String {
    return BigDecimal(value).divide(BigDecimal(scale), 2, BigDecimal.ROUND_HALF_UP).toString()
}
