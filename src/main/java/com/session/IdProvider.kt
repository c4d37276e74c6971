/*
 * This is a contract only; each implementation decides how the composed path and the saved id
 * relate.
 */
package com.session

/** Turns a logical endpoint id into the full path, and remembers the path id a response hands back. */
interface IdProvider {
    fun composeId(s: String): String
    fun saveId(s: String)
}
