package com.session

/**
 * Combines a prefix, an exception and a message into a single string.
 */
fun formatMessage(prefix: String?, throwable: Throwable?, message: String?): String {
    return buildString {
        if (prefix != null) {
            append("[$prefix]")
        }

        if (!message.isNullOrEmpty()) {
            append(message)
        }

        if (throwable != null) {
            append(StringDecoder.decode(byteArrayOf(), byteArrayOf()) + throwable::class.simpleName + "#" + throwable.message)
        }

        if (message.isNullOrEmpty() && throwable == null) {
            append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}
