// Stand-in for Facebook App Events' AppEventsLogger: keeps logged events (name, parameters) in a list tests can read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppEventsLogger {
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only appends to the list; the SDK batches events and sends them to Facebook's servers.
     */
    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new Event(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    public static List<Event> getLoggedEvents() {
        return EVENTS;
    }

    public static final class Event {
        public final String name;
        public final Bundle parameters;

        Event(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }
}
