package com.session

/** Shows the loading dialog while any flagged stage is running. */
object Flags {
    private var running = 0

    fun update(busy: Boolean) {
        running = maxOf(0, running + if (busy) 1 else -1)
        Dispatcher.runOnMainThread {
            if (running > 0) LoadingDialog.getInstance().show() else LoadingDialog.getInstance().dismiss()
        }
    }
}
