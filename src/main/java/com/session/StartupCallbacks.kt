/*
 * Holds one block per hook, each a no-op by default, and each setter replaces the previous block.
 * idResolved or finished runs whichever block is set at that moment, so set both before
 * StartupSync.start.
 */
package com.session

/** What the start runs once the advertising id is looked up, and once the start is done (StartupSync). */
object StartupCallbacks {
    private var onIdResolved: () -> Unit = {}
    private var onFinished: () -> Unit = {}

    fun setOnIdResolved(block: () -> Unit) {
        onIdResolved = block
    }

    fun setOnFinished(block: () -> Unit) {
        onFinished = block
    }

    fun idResolved() = onIdResolved()

    fun finished() = onFinished()
}
