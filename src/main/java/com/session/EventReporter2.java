/*
 * Reports ad impressions and revenue. Each report builds a mutable data map and passes it to
 * sendEvent. sendEvent adds the ad type, an id and a timestamp, wraps the map with the network's
 * event code, the placement and the event name, and hands it to the diagnostics cache. Each report
 * method then also sends a matching LifecycleEvent through LifecycleDispatcher, with the ad type
 * translated through the labels table.
 */
package com.session;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class EventReporter2 {
    public static final EventReporter2 instance = new EventReporter2();

    /**
     * Maps an ad type to a label and holds four entries; a type missing from it yields an empty
     * label in the lifecycle events below.
     */
    public static final Map<String, String> labels = MapsKt.mapOf(
        TuplesKt.to(Decoders.decode(new byte[]{}, new byte[]{}), Decoders.decoder.decode(new byte[]{}, new byte[]{9})),
        TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), Decoders.decoder.decode(new byte[]{}, new byte[]{})),
        TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), Decoders.decoder.decode(new byte[]{}, new byte[]{})),
        TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), Decoders.decoder.decode(new byte[]{}, new byte[]{}))
    );

    public final void reportImpression(AdEvent ad, AdImpression info) {
        // Built with mutableMapOf because sendEvent puts three more entries into this map before
        // sending.
        sendEvent(
            Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad,
            MapsKt.mutableMapOf(
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad.getUnitId()),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.resolveName()),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.token)
            )
        );

        // A type with no entry in labels gives null here, and null is sent as an empty string.
        String label = labels.get(ad.getType());
        LifecycleDispatcher.INSTANCE.dispatch(LifecycleEvent.IMPRESSION, MapsKt.mapOf(
            TuplesKt.to(EventKey.KEY_ID, ad.getNetwork()),
            TuplesKt.to(EventKey.KEY_PLACEMENT, label == null ? "" : label),
            TuplesKt.to(EventKey.KEY_VALUE, ad.getPlacement())
        ));
    }

    public final void reportRevenue(AdEvent ad, AdImpression info) {
        Double dur = info.duration;
        // The duration is scaled by 1000 and formatted to four decimal places, so 0.0125 becomes
        // 12.5 before formatting; a null duration gives an empty string.
        String micros = dur != null
            ? NumberFormatter.INSTANCE.formatDecimal(dur.doubleValue() * 1000, 4)
            : "";

        sendEvent(
            Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad,
            MapsKt.mutableMapOf(
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad.getUnitId()),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.resolveName()),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.token),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), micros),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.source != null ? info.source : ""),
                TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), info.extra)
            )
        );

        String label = labels.get(ad.getType());
        // The lifecycle event carries the raw duration as a double, 0.0 when it is absent, not the
        // scaled string sent above.
        LifecycleDispatcher.INSTANCE.dispatch(LifecycleEvent.REVENUE, MapsKt.mapOf(
            TuplesKt.to(EventKey.KEY_ID, ad.getNetwork()),
            TuplesKt.to(EventKey.KEY_NAME, info.name),
            TuplesKt.to(EventKey.KEY_PLACEMENT, label == null ? "" : label),
            TuplesKt.to(EventKey.KEY_VALUE, ad.getPlacement()),
            TuplesKt.to(EventKey.KEY_SOURCE, info.source != null ? info.source : ""),
            TuplesKt.to(EventKey.KEY_TOKEN, info.token),
            TuplesKt.to(EventKey.KEY_REVENUE, info.duration != null ? info.duration.doubleValue() : 0.0),
            TuplesKt.to(EventKey.KEY_EXTRA, info.extra)
        ));
    }

    /**
     * Adds to the caller's map with put, so callers must pass a map that accepts puts; both
     * callers here use mutableMapOf.
     */
    public final void sendEvent(String eventName, AdEvent ad, Map<String, String> data) {
        data.put(Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad.getType());
        // When ad is an AdSession, getId fetches a new id from EventScheduler on every call, so
        // this value is not reused across events.
        data.put(Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad.getId());
        // Wall-clock milliseconds at send time, written as a decimal string.
        data.put(Decoders.decoder.decode(new byte[]{}, new byte[]{}), String.valueOf(System.currentTimeMillis()));

        Map<String, Object> payload = MapsKt.mapOf(
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), EventScheduler.eventCodeOf(ad.getNetwork())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), ad.getPlacement()),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), eventName),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), data)
        );

        // The whole payload, including the caller's data map, goes to the diagnostics cache's
        // sendAsync with the fixed arguments false and 0.
        Diagnostics.INSTANCE.getCache().sendAsync(Decoders.decoder.decode(new byte[]{}, new byte[]{}), payload, false, 0);
    }
}
