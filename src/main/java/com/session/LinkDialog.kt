/*
 * Builds and shows a platform AlertDialog for a url, and reads the current activity only when show
 * is called.
 */
package com.session

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

/** Asks the player to open a link (the store page of an update); a closable one can be dismissed. */
class LinkDialog(private val title: String, private val closable: Boolean, private val url: String, private val newTask: Boolean) {
    fun show() {
        val activity = AppContext.activity
        // The url itself is the message; setCancelable(closable) lets a back press dismiss only a
        // closable dialog.
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(url).setCancelable(closable)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // The new-task flag starts the viewer in a new task instead of the game's own.
                if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppBootstrap.startActivitySafe(activity, intent)
            }
        // Only a closable dialog gets a cancel button; the OK button is always present.
        if (closable) builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }
}
