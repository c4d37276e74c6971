/*
 * Helpers for files under the activity's filesDir that report each failure to ErrorLogger and
 * return false or null instead of throwing. extractToFile writes text through TextFile.write.
 * relocateFile renames a file between two prefixed names and returns the new path. parsePair turns
 * the two-element result of TextFile.read into a single value.
 */
package com.session

import io.github.aakira.napier.Napier
import java.io.File

internal fun extractToFile(source: String, fileName: String): Boolean {
    return try {
        val outputPath =
            File(AppContext.activity.filesDir, Keys.decode(byteArrayOf(), byteArrayOf()) + fileName).absolutePath
        Napier.d { Keys.decode(byteArrayOf(), byteArrayOf()) + outputPath }
        // A non-null return from write is taken as an error message and turned into an exception,
        // so the catch block reports it.
        TextFile.write(source, outputPath)?.let { throw Exception(Keys.decode(byteArrayOf(), byteArrayOf()) + it) }
        true
    } catch (t: Throwable) {
        ErrorLogger.instance.reportError(t)
        false
    }
}

internal fun relocateFile(name: String): String? {
    return try {
        val from = File(AppContext.activity.filesDir, Keys.decode(byteArrayOf(), byteArrayOf(9)) + name)
        val to = File(AppContext.activity.filesDir, Keys.decode(byteArrayOf(), byteArrayOf()) + name)
        // The rename runs only when the source exists, so a repeat call still returns the path
        // once the destination is present.
        if (from.exists() && !from.renameTo(to)) throw Exception(Keys.decode(byteArrayOf(), byteArrayOf()))
        if (!to.exists()) throw Exception(Keys.decode(byteArrayOf(), byteArrayOf()))
        to.absolutePath
    } catch (t: Throwable) {
        ErrorLogger.instance.reportError(t)
        null
    }
}

internal fun parsePair(pair: String): String? {
    // This read runs outside the try, so anything it throws goes to the caller unreported.
    val pieces = TextFile.read(pair)
    return try {
        if (pieces.size != 2) throw Exception(Keys.decode(byteArrayOf(), byteArrayOf(9)))
        // A non-null first piece counts as success, and a second piece alongside it is only
        // reported. Otherwise the second piece becomes the exception message.
        if (pieces[0] != null) {
            pieces[1]?.let { ErrorLogger.instance.reportError(Exception(Keys.decode(byteArrayOf(), byteArrayOf(9)) + it)) }
            pieces[0]
        } else throw Exception(pieces[1] ?: Keys.decode(byteArrayOf(), byteArrayOf(9)))
    } catch (t: Throwable) {
        ErrorLogger.instance.reportError(t)
        null
    }
}
