/*
 * Every field has a default, so keys missing from app_config.json read as empty text or false.
 */
package com.session

import kotlinx.serialization.Serializable

// The app's settings, read by AppUtils.readAppConfig from the app_config.json that ships with the code.
@Serializable
data class ConnectionConfig(
    val host: String = "",
    val databaseName: String = "",
    val autoCommit: Boolean = false,
    val schema: String = "",
    val adUnitId: String = "",
    val username: String = "",
    val timezone: String = "",
    val charsetName: String = "",
    val label: String = "",
    val cacheKey: String = "",
    val hostName: String = "",
    val appOpenAdUnitId: String = "",
    val trusted: Boolean = false,
    val mode: String = "",
) {
    fun validate() {
        // Only host and databaseName are checked; if either is empty, require throws
        // IllegalArgumentException with this message.
        require(host.isNotEmpty() && databaseName.isNotEmpty()) { "app_config: host and databaseName are required" }
    }
}
