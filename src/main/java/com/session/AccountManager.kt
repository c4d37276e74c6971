/*
 * Builds a Firebase user's session key; a null uid gives the prefix alone.
 */
package com.session

object AccountManager {
    /** The session key of a Firebase user: its uid with the "f:" prefix that SessionStore.stripFilePrefix removes. */
    fun encodeUserId(uid: String?): String = "f:" + (uid ?: "")
}
