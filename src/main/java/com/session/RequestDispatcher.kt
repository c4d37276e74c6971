/*
 * Serves only as a namespace for SyncResult, which SyncManager fills for every finished worker
 * before handing it to the page fetcher.
 */
package com.session

object RequestDispatcher {
    /** A record of a worker's request: its message id, where it came from and what it answered. */
    data class SyncResult(
        val message: String,
        val fromCache: Boolean,
        val code: Int,
        val url: String?,
        val key: String,
        val priority: Int,
        val expiry: Long?,
        val silent: Boolean,
        val label: String
    )
}
