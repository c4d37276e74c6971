package com.session

/** A handed-on request as the app's listener (Diagnostics.errorHandler) receives it. */
data class DetailRecord(
    val message: String,
    val url: String,
    val name: String,
    val code: Int,
    val fromCache: Boolean,
    val expiry: Long
)
