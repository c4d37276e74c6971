// Stand-in for AppsFlyer's AppsFlyerLib: no server; keeps logged events (name, values) in a list tests can read,
// makes the install id locally, and after start() tells the conversion listener the install is organic.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private AppsFlyerConversionListener listener;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setOutOfStore(String sourceName) {
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        if (listener != null) {
            this.listener = listener;
        }
        return this;
    }

    public void start(Context context) {
        synchronized (this) {
            started = true;
        }
        deliverConversion();
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        deliverConversion();
    }

    /**
     * Always reports an organic install, and only once: the listener is cleared after delivery,
     * and nothing is sent before start(). AppsFlyer's SDK gets this result from its servers.
     */
    private void deliverConversion() {
        AppsFlyerConversionListener l;
        synchronized (this) {
            if (!started) {
                return;
            }
            l = listener;
            listener = null;
        }
        if (l != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            l.onConversionDataSuccess(data);
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * Only records the event for tests, and nothing goes to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
    }

    public List<Event> getLoggedEvents() {
        return events;
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
