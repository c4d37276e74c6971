/*
 * Wraps java.io.File's whole-text read and write, so every failure, non-IO ones included, turns
 * into its toString text.
 */
package com.session

import java.io.File

/** Moves saved game data between text and a file; errors come back as text instead of throwing. */
object TextFile {
    /** Writes [source] to [outputPath]; returns the error, or null when written. */
    fun write(source: String, outputPath: String): String? =
        try {
            // writeText replaces any existing content and writes UTF-8.
            File(outputPath).writeText(source)
            null
        } catch (e: Throwable) {
            e.toString()
        }

    /** Reads the file at [path] as (content, null), or (null, error) when it cannot be read. */
    fun read(path: String): List<String?> =
        try {
            // The list always holds two entries, exactly one of them non-null.
            listOf(File(path).readText(), null)
        } catch (e: Throwable) {
            listOf(null, e.toString())
        }
}
