package com.session

/** A failure that carries an [ErrorCode] ordinal. */
class CodedException(val code: Int, message: String? = null) : Exception(message)
