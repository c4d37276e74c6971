package com.session

import io.github.aakira.napier.Napier

/**
 * Executes an HTTP request, resolves common response errors, and updates dynamic path ids.
 *
 * @param path logical endpoint id, or a literal path if no id was registered yet
 * @param idProvider caches and resolves ids from response payloads
 * @param params request details to send
 * @param completion receives a parsed message or an error
 * @param endHandler maps the response to an error message, if any
 */
fun execute(
    path: String, // Or ID if set
    idProvider: IdProvider,
    params: RequestBuilder,
    completion: (Message?, ResultBase?) -> Unit,
    endHandler: ((Message?, ResultBase?) -> Message?) = ::resolveResult
) {
    params.baseUrl.value = idProvider.composeId(path)
    ApiClient.execute(params, { message, result ->
        if (message != null) {
            completion(message, null)
            return@execute
        }

        val response = JsonUtils.getObject(result!!.json, EncodedStrings.decode(byteArrayOf(), byteArrayOf()))
        if (response == null) {
            // Not an object response
            completion(null, result)
            return@execute
        }

        val secondaryPath = JsonUtils.getStringOrNull(response, EncodedStrings.decoder.decode(byteArrayOf(), byteArrayOf(9)))
        Napier.i(tag = EncodedStrings.decoder.decode(byteArrayOf(), byteArrayOf())) {
            EncodedStrings.decode(byteArrayOf(), byteArrayOf()) + path +
                EncodedStrings.decoder.decode(byteArrayOf(), byteArrayOf(9)) + secondaryPath
        }
        if (secondaryPath.isNullOrEmpty()) {
            completion(null, result)
            return@execute
        }

        idProvider.saveId(secondaryPath)
        // Resend to the newly registered path with the original request settings
        ApiClient.execute(
            RequestBuilder(
                name = EncodedStrings.decoder.decode(byteArrayOf(), byteArrayOf()), baseUrl = idProvider.composeId(path),
                timeoutMillis = params.timeoutMillis, retries = params.retries
            ).apply {
                query.value = params.query.value
                body.value = params.body.value
                headers.putAll(params.headers)
            },
            completion, endHandler
        )
    }, endHandler)
}

fun validateResponse(message: Message?, result: ResultBase?): Message? {
    // Pass through internal errors as is
    if (message != null) return message

    // Check HTTP error codes
    val code = result!!.code
    if (code != 200 && code != 301 && code != 302) {
        return Message(
            code,
            EncodedStrings.decode(byteArrayOf(), byteArrayOf()),
            ErrorType.REQUEST_FAILED
        )
    }

    return null
}

fun resolveResult(message: Message?, result: ResultBase?): Message? {
    // Pass through http error's / internal errors as is
    val errorResult = validateResponse(message, result)
    if (errorResult != null) {
        return errorResult
    }

    // Check if response failed
    val json = result!!.json
    var serverMessage: Message? = null
    if (json == null) {
        serverMessage =
            Message(-1, EncodedStrings.decode(byteArrayOf(), byteArrayOf()) + result.data, ErrorType.REQUEST_FAILED)
    } else {
        val status = JsonUtils.getLong(json, EncodedStrings.decode(byteArrayOf(), byteArrayOf()), -1)
        if (status == 0L) {
            serverMessage = Message(
                -1, EncodedStrings.decoder.decode(byteArrayOf(), byteArrayOf(9)) + result.data,
                ErrorType.REQUEST_FAILED
            )
        }
    }

    return serverMessage
}

// Helper to encode a map of parameters into query string; keys are encoded only when not already encoded
fun toQueryString(params: Map<String, Any?>, keysEncoded: Boolean = true): String {
    val parts = mutableListOf<String>()
    for ((k, v) in params) {
        if (!keysEncoded) {
            appendParam(v, parts, UriCodec.encode(k))
        } else {
            appendParam(v, parts, k)
        }
    }
    return parts.joinToString(EncodedStrings.decoder.decode(byteArrayOf(47), byteArrayOf(9)))
}

// Recursively flatten maps and lists into query string format
fun appendParam(value: Any?, request: MutableList<String>, key: String) {
    if (value == null) return
    when (value) {
        is Map<*, *> -> {
            for ((subKey, subValue) in value) {
                if (subKey == null) continue
                appendParam(subValue, request, "$key[${UriCodec.encode(subKey.toString())}]")
            }
        }

        is List<*> -> {
            for (item in value) {
                appendParam(item, request, key + EncodedStrings.decode(byteArrayOf(), byteArrayOf()))
            }
        }

        else -> {
            request.add("$key=${UriCodec.encode(value.toString())}")
        }
    }
}
