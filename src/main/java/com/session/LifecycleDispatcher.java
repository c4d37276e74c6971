/*
 * Fans a lifecycle event out to each Tracker in a list whose reference is read once, from
 * TrackingKt.getTrackers(), when the class loads. IMPRESSION and STOP both go to onStop, and
 * REVENUE and START both go to onStart. PAUSE goes to onPause and RESUME to onResume. The same
 * params map goes to every tracker in list order.
 */
package com.session;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LifecycleDispatcher {
    public static final LifecycleDispatcher INSTANCE = new LifecycleDispatcher();

    public static final List<Tracker> listeners = TrackingKt.getTrackers();

    public final void dispatch(LifecycleEvent event, Map<EventKey, ? extends Object> params) {
        Iterator<Tracker> iterator;
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decoder.decode(new byte[0], new byte[]{9});
        // Switching on a null event throws NullPointerException.
        switch (event) {
            case IMPRESSION:
            case STOP:
                // If a tracker throws, the trackers after it in the list are not called for this
                // event.
                iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onStop(params);
                }
                break;
            case REVENUE:
            case START:
                iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onStart(params);
                }
                break;
            case PAUSE:
                iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onPause(params);
                }
                break;
            case RESUME:
                iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onResume(params);
                }
                break;
            // Any other event constant reaches no tracker.
            default:
                break;
        }
    }
}
