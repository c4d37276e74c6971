/*
 * Holds one signed-in session in separate atomic fields and converts session data to and from
 * string forms. loginWith fills the fields from an AuthUser whose display name may carry packed
 * account data, which SessionCodec.parseSession unpacks. saveSession and tryBeginSession update
 * only parts of the session, and clear resets every field. Each field is its own atomic reference,
 * so single reads and writes are atomic but a group of them is not, and snapshot can mix values
 * from two logins. The companion SessionCodec holds stateless helpers that prefix, sign and decode
 * tokens and URLs.
 */
package com.session

import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic

class SessionStore {

    private val token = atomic<String?>(null)
    private val encodedToken = atomic<String?>(null)
    private val displayName = atomic<String?>(null)
    private val userId = atomic<String?>(null)
    private val nickname = atomic<String?>(null)
    private val photoUrl = atomic<String?>(null)
    private val accountType = atomic<String?>(null)
    /**
     * Starts as 0L paired with true, and clear restores that same pair.
     */
    private val expiry = atomic<Pair<Long, Boolean>>(0L to true)
    private val loggedIn = atomic(false)

    /**
     * A null nickname becomes an empty string, while the other fields stay nullable; token,
     * encoded token, photo URL and expiry are not part of the snapshot.
     */
    fun snapshot(): SessionInfo {
        return SessionInfo(
            nickname = nickname.value ?: "",
            accountType = accountType.value,
            userId = userId.value,
            displayName = displayName.value,
            loggedIn = loggedIn.value
        )
    }

    fun clear() {
        token.value = null
        encodedToken.value = null
        displayName.value = null
        userId.value = null
        nickname.value = null
        photoUrl.value = null
        accountType.value = null
        expiry.value = (0L to true)
        loggedIn.value = false
    }

    /**
     * Depends only on the token, not on loggedIn, so saveSession alone makes this true.
     */
    fun hasSession(): Boolean = token.value != null

    fun getDisplayName(): String? = displayName.value

    fun getNickname(): String? = nickname.value

    fun getUserId(): String? = userId.value

    fun getToken(): String? = token.value

    fun getPhotoUrl(): String? = photoUrl.value

    fun getAccountType(): String? = accountType.value

    fun getExpiry(): Pair<Long, Boolean> = expiry.value

    /**
     * Replaces the token and recomputes its signed form, leaving every profile field as it was.
     */
    fun saveSession(sessionToken: String, expiryInfo: Pair<Long, Boolean>) {
        token.value = sessionToken
        encodedToken.value = SessionCodec.signUrl(sessionToken)
        expiry.value = expiryInfo
    }

    /**
     * The encoded token is refreshed only for auto-login, so otherwise any earlier encoded value
     * stays in place.
     */
    fun loginWith(sessionToken: String, isAutoLogin: Boolean, authUser: AuthUser, defaultAccountType: String): Boolean {
        token.value = sessionToken
        if (isAutoLogin) {
            encodedToken.value = SessionCodec.signUrl(sessionToken)
        }
        val sessionInfo = SessionCodec.parseSession(authUser.displayName)
        nickname.value = sessionInfo.nickname
        photoUrl.value = authUser.photoUrl
        expiry.value = authUser.getTokenExpiry()
        loggedIn.value = sessionInfo.loggedIn

        // When the parsed display name is present, it and the user id overwrite the stored ones
        // and the flag is false; otherwise both are kept, and the flag is true only if a display
        // name was already stored.
        val isUserInfoEmpty = if (!sessionInfo.displayName.isNullOrEmpty()) {
            Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + authUser.displayName }
            displayName.value = sessionInfo.displayName
            userId.value = sessionInfo.userId
            false
        } else {
            !getDisplayName().isNullOrEmpty()
        }

        // An empty parsed account type stores defaultAccountType and forces the result to true.
        // Only when an account type is present does the display-name flag decide the result.
        return if (sessionInfo.accountType.isNullOrEmpty()) {
            accountType.value = defaultAccountType
            true
        } else {
            accountType.value = sessionInfo.accountType
            isUserInfoEmpty
        }
    }

    fun setLoggedIn(value: Boolean) {
        loggedIn.value = value
    }

    fun getLoggedIn(): Boolean = loggedIn.value

    fun setNickname(value: String?) {
        nickname.value = value
    }

    fun setPhotoUrl(value: String?) {
        photoUrl.value = value
    }

    fun setDisplayName(value: String?) {
        displayName.value = value
    }

    fun setEncodedToken(value: String?) {
        encodedToken.value = value
    }

    fun getEncodedToken(): String? = encodedToken.value

    /**
     * Stores name and uid only while no display name is stored and reports whether it did. A
     * second call after a successful one leaves both values and returns false.
     */
    fun tryBeginSession(name: String, uid: String): Boolean {
        val firstLogin = displayName.value.isNullOrEmpty()
        if (firstLogin) {
            Napier.d { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + name + "," + uid }
            displayName.value = name
            userId.value = uid
        }

        return firstLogin
    }

    data class SessionInfo(
        val nickname: String,
        val accountType: String?,
        val userId: String?,
        val displayName: String?,
        val loggedIn: Boolean,
    ) {
        /**
         * Nulls become empty strings, and the parts are joined in the order parseSession reads
         * them: account type, user id, display name, then a logged-in marker that is empty when
         * logged out. The nickname follows after a comma.
         */
        fun encode(): String {
            val displayParts = listOf(
                accountType ?: "",
                userId ?: "",
                displayName ?: "",
                if (loggedIn) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else ""
            ).joinToString(StringDecoder.decode(byteArrayOf(5), byteArrayOf(9)))
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + "$displayParts,$nickname"
        }

        fun readUserId(): String? {
            return userId
        }

        fun readLoggedIn(): Boolean {
            return loggedIn
        }

        fun readNickname(): String {
            return nickname
        }

        fun readAccountType(): String? {
            return accountType
        }

        fun readDisplayName(): String? {
            return displayName
        }

        /**
         * Replaces the data-class default and lists the fields in constructor order with loggedIn
         * last.
         */
        override fun toString(): String {
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + nickname +
                StringDecoder.decode(byteArrayOf(), byteArrayOf(9)) + accountType +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + userId +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + displayName +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + loggedIn + ")"
        }
    }

    companion object SessionCodec {

        /**
         * A value without the prefix becomes the nickname as a whole, with null account type, user
         * id and display name and loggedIn false.
         */
        fun parseSession(displayNameValue: String): SessionInfo {
            var accountType: String? = null
            var userId: String? = null
            var displayName: String? = null
            var loggedIn = false
            var name = displayNameValue

            if (displayNameValue.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)))) {
                // Drops the first ten characters and splits only at the first comma, so "a,b,c"
                // yields the user part "a" and the nickname "b,c". With no comma the nickname is
                // empty.
                val userInfoAndName = displayNameValue.substring(10)
                    .split(',', limit = 2)
                val userInfoParts = userInfoAndName[0].split(*charArrayOf())
                // An empty account type becomes null. Missing user id or display name parts become
                // null, and loggedIn is true only when a fourth part equals the marker.
                accountType = userInfoParts[0].takeIf { it.isNotEmpty() }
                userId = userInfoParts.getOrNull(1)
                displayName = userInfoParts.getOrNull(2)
                loggedIn = userInfoParts.getOrNull(3) == StringDecoder.decode(byteArrayOf(), byteArrayOf())
                name = userInfoAndName.getOrElse(1) { "" }
            }
            return SessionInfo(name, accountType, userId, displayName, loggedIn)
        }

        /**
         * Input that already contains the marker is returned as is; otherwise its UTF-8 bytes are
         * Base64-encoded behind a prefix.
         */
        fun withPrefix(plainToken: String): String {
            if (plainToken.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf(9)))) {
                return plainToken
            }
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + CodecUtils.encodeBase64(plainToken.toByteArray())
        }

        /**
         * Removes only a leading "f:", so "f:abc" becomes "abc", while "f" or "abc" come back
         * unchanged.
         */
        fun stripFilePrefix(baseUrl: String): String {
            return if (baseUrl.length >= 2 && baseUrl[0] == 'f' && baseUrl[1] == ':')
                baseUrl.substring(2) else baseUrl
        }

        /**
         * Appends "&" and the configured host before encrypting, so "x" is encrypted as "x&"
         * followed by the host, then prefixed.
         */
        fun signUrl(plainUrl: String): String {
            return StringDecoder.decode(byteArrayOf(1, 67), byteArrayOf(9)) +
                CodecUtils.encrypt(plainUrl + "&" + AppConfig.settings.host)
        }

        /**
         * Inputs starting with "d:" or "u:" pass through unchanged; anything else gets the prefix.
         */
        fun addPrefix(plainUrl: String): String {
            if (plainUrl.length >= 2 && ((plainUrl[0] == 'd' || plainUrl[0] == 'u') && plainUrl[1] == ':')) return plainUrl
            return StringDecoder.decode(byteArrayOf(111, 67), byteArrayOf(9)) + plainUrl
        }

        /**
         * Null gives an empty string. A prefixed value is Base64-decoded from its fifteenth
         * character on, and a failed decode also gives an empty string; any other value is
         * returned unchanged.
         */
        fun decodeToken(encodedToken: String?): String {
            if (encodedToken == null) return ""
            return if (encodedToken.startsWith(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                CodecUtils.decodeBase64(encodedToken.substring(14))?.decodeToString() ?: ""
            else
                encodedToken
        }

        @JvmStatic
        @Deprecated(message = "not support")
        fun legacyNoOp() {
        }
    }
}
