package com.session

/** An event for the trackers, published as EventType.EventReceived and handed to LifecycleDispatcher. */
data class TrackedEvent(val type: LifecycleEvent, val params: Map<EventKey, Any?>)
