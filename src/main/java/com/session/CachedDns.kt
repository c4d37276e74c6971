/*
 * Resolves hosts with the system resolver and remembers each successful answer per host name. When
 * a later lookup throws UnknownHostException, the last good addresses are returned instead, and a
 * host that was never resolved rethrows the exception.
 */
package com.session

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

/** Looks hosts up through the system and keeps the answers, which serve when a later lookup fails. */
class CachedDns : Dns {
    private val cache = ConcurrentHashMap<String, List<InetAddress>>()

    override fun lookup(hostname: String): List<InetAddress> = try {
        Dns.SYSTEM.lookup(hostname).also { cache[hostname] = it }
    } catch (e: UnknownHostException) {
        cache[hostname] ?: throw e
    }
}
