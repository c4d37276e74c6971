/*
 * Holds identity and attribution data for event reporting and turns it into JSON. Five strings are
 * fixed at construction; they come from the caller, RegionInfo and Constants. The session id sits
 * in an atomic reference so it can be replaced later. Eight more fields live in an atomic array,
 * one slot each, and are set independently after construction. toJsonObject emits a two-field
 * summary, while toJson and toString emit all fourteen values.
 */
package com.session;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import kotlinx.atomicfu.AtomicArray;
import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicFU_commonKt;
import kotlinx.atomicfu.AtomicRef;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public final class EventRecord implements JsonSerializable {
    public final String trackingId;
    public final String userKey;
    public final String sdkVersion;
    public final String sdkTag;
    public final String sessionKey;
    /**
     * Atomic, so one thread can store a new session id while another serialises the record.
     */
    public final AtomicRef<String> sessionId;
    /**
     * Fixed size of eight, indexes 0 to 7; each accessor pair below owns one index, and a slot
     * reads null until its setter runs.
     */
    public final AtomicArray<String> slots;

    public EventRecord(String trackingId, String userKey, String sdkVersion, String initialSessionId) {
        this.trackingId = trackingId;
        this.userKey = userKey;
        this.sdkVersion = sdkVersion;
        this.sdkTag = RegionInfo.getSdkTag();
        this.sessionKey = Constants.instance.getPrefsName();
        this.sessionId = AtomicFU.atomic(initialSessionId);
        // Exactly the eight slots the accessors use; a new field needs a larger size here, or its
        // index would fall outside the array.
        this.slots = AtomicFU_commonKt.atomicArrayOfNulls(8);
    }

    public String getTrackingId() { return trackingId; }
    public String getUserKey() { return userKey; }
    public String getSdkVersion() { return sdkVersion; }
    public String getSdkTag() { return sdkTag; }
    public String getSessionKey() { return sessionKey; }
    public String getSessionId() { return sessionId.getValue(); }
    public void setSessionId(String id) { sessionId.setValue(id); }

    /**
     * Slot mapping: 0 device id, 1 ad id, 2 app name, 3 install time, 4 campaign, 5 media source,
     * 6 ad group, 7 referrer.
     */
    public String getDeviceId() { return slots.get(0).getValue(); }
    public void setDeviceId(String id) { slots.get(0).setValue(id); }
    public String getAdId() { return slots.get(1).getValue(); }
    public void setAdId(String id) { slots.get(1).setValue(id); }
    public String getAppName() { return slots.get(2).getValue(); }
    public void setAppName(String name) { slots.get(2).setValue(name); }
    public String getInstallTime() { return slots.get(3).getValue(); }
    public void setInstallTime(String time) { slots.get(3).setValue(time); }
    public String getCampaign() { return slots.get(4).getValue(); }
    public void setCampaign(String campaign) { slots.get(4).setValue(campaign); }
    public String getMediaSource() { return slots.get(5).getValue(); }
    public void setMediaSource(String source) { slots.get(5).setValue(source); }
    public String getAdGroup() { return slots.get(6).getValue(); }
    public void setAdGroup(String group) { slots.get(6).setValue(group); }
    public String getReferrer() { return slots.get(7).getValue(); }
    public void setReferrer(String referrer) { slots.get(7).setValue(referrer); }

    /**
     * Two-entry summary: only the tracking id and the session id as it stands at call time.
     */
    public JsonObject toJsonObject() {
        Map<String, JsonElement> entries = MapsKt.mapOf(
            TuplesKt.to(Decoders.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(trackingId)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{9}), JsonHelper.toJsonElement(getSessionId()))
        );
        return new JsonObject(entries);
    }
    
    /**
     * Reads the session id and every slot at call time into a fresh mutable map; slots that were
     * never set are passed to JsonHelper.toJsonElement as null.
     */
    @Override public JsonElement toJson() {
        Map<String, JsonElement> map = MapsKt.mutableMapOf(
            TuplesKt.to(Decoders.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(trackingId)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{9}), JsonHelper.toJsonElement(userKey)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(sdkVersion)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getSessionId())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getAppName())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(sdkTag)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(sessionKey)),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getDeviceId())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getAdId())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getInstallTime())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getCampaign())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getMediaSource())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getAdGroup())),
            TuplesKt.to(Decoders.decoder.decode(new byte[]{}, new byte[]{}), JsonHelper.toJsonElement(getReferrer()))
        );
        return new JsonObject(map);
    }
    
    /**
     * Serialises the full record on each call, so the text reflects the latest session id and slot
     * values.
     */
    @Override public String toString() {
        return toJson().toString();
    }
}
