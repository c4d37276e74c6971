/*
 * Reads the gate flag from Diagnostics.settings.trusted anew on every access and never caches it.
 */
package com.session

object FeatureFlags {
    // The consent gate is on where the settings require ad consent.
    val gateEnabled: Boolean get() = Diagnostics.settings.trusted
}
