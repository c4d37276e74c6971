package com.session

/** An error that the SDK reports, with the tag of the part that met it. */
class LogEntry(val tag: String? = null, message: String? = null, cause: Throwable? = null) : Exception(message, cause)
