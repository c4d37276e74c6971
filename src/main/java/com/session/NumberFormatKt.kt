package com.session

import java.math.BigDecimal

fun formatScaled(value: Long, scale: Int = 1_000_000): String {
    return BigDecimal(value.toDouble() / scale).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}
