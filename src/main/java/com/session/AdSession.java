/*
 * Holds one ad placement's identity for event reporting: the ad unit record, the network and
 * placement names, and a shown flag and a payload slot. The flag and the payload sit in atomic
 * cells, so several threads can read and update them without locks.
 */
package com.session;

import kotlinx.atomicfu.AtomicBoolean;
import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicRef;

public final class AdSession implements AdEvent {
    public final AdUnit adUnit;
    public final String network;
    public final String placement;
    public final AtomicBoolean shownFlag;
    public final AtomicRef<Object> payload;

    public AdSession(AdUnit adUnit, String network, String placement) {
        this.adUnit = adUnit;
        this.network = network;
        this.placement = placement;
        this.shownFlag = AtomicFU.atomic(false);
        this.payload = AtomicFU.atomic(null);
    }

    @Override public String getPlacement() { return placement; }
    @Override public String getNetwork() { return network; }
    /**
     * Reads through adUnit, so a null adUnit passed to the constructor fails here rather than when
     * the object is built.
     */
    @Override public String getUnitId() { return adUnit.unitId; }
    @Override public String getType() { return Decoders.decode(new byte[]{}, new byte[]{}); }
    /**
     * The id is not stored: every call goes back to EventScheduler.nextUniqueId.
     */
    @Override public String getId() { return EventScheduler.nextUniqueId(); }
    public AdUnit getRecord() { return adUnit; }
    public AtomicRef<Object> getPayload() { return payload; }
    public AtomicBoolean getShownFlag() { return shownFlag; }
}
