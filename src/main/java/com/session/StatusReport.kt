/*
 * Carries only where the values come from; DEFAULT is the only source defined.
 */
package com.session

/** The config state sent with SdkFacade.sendStatus (EventType.STATUS_REPORT); [source] says where the config values come from. */
data class StatusReport(val source: Source) {
    enum class Source { DEFAULT }
}
