/*
 * Looks up the install source off the main thread and stores it through Diagnostics.store.
 */
package com.session

/** Records where the app was installed from as the install's media source. */
class ReferrerTracker {
    fun scheduleConnect() {
        Dispatcher.executeInBackground { Diagnostics.store.setMediaSource(AppUtils.getAltHost()) }
    }
}
