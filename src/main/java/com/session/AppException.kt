/*
 * Names the failure after its ErrorCode when it builds the AuthException; the constructor that
 * takes only a string uses FAILED.
 */
package com.session

/** A failure of the app's own flows, named by its [ErrorCode]. */
internal class AppException(val errorCode: ErrorCode, detail: String = "", cause: Throwable? = null) :
    AuthException(errorCode.name, detail, cause) {
    constructor(detail: String) : this(ErrorCode.FAILED, detail)
}
