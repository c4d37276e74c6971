package com.session;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface Tracker {
    void onPause(@Nullable Map<EventKey, ? extends Object> map);

    void onResume(@Nullable Map<EventKey, ? extends Object> map);

    void onStart(@Nullable Map<EventKey, ? extends Object> map);

    void onStop(@Nullable Map<EventKey, ? extends Object> map);
}
