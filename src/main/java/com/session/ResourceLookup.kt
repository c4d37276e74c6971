/*
 * Resource names resolve against the caller's package, and lookup falls back to "" for codes that
 * have no label.
 */
package com.session

import android.content.Context

/** Texts for the player: the labels of error codes, and string resources by name. */
class ResourceLookup {
    /**
     * An unknown name yields resource id 0, for which getString throws
     * Resources.NotFoundException.
     */
    fun getStringByName(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))

    companion object {
        val instance = ResourceLookup()

        fun lookup(code: ErrorCode): String = labels[code].orEmpty()
    }
}
