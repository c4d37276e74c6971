/*
 * Receives lifecycle callbacks, each given the event's parameter map keyed by EventKey.
 */
package com.session;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface Tracker {
    void onPause(Map<EventKey, ? extends Object> map);

    void onResume(Map<EventKey, ? extends Object> map);

    void onStart(Map<EventKey, ? extends Object> map);

    void onStop(Map<EventKey, ? extends Object> map);
}
