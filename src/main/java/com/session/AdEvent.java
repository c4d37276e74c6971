/*
 * Pairs two naming schemes for the same four facts of an ad, with each default delegating to its
 * twin. An implementer must override at least one method of every pair; otherwise calling either
 * method recurses until the stack overflows.
 */
package com.session;

/** An ad as its events report it: a pipeline's session names it by provider, format, unit and shown placement; a banner by network, type, unit and placement. */
public interface AdEvent {
    String getId();

    default String getPrimaryName() { return getNetwork(); }

    default String getSecondaryName() { return getType(); }

    default String getTertiaryName() { return getUnitId(); }

    default String getStatus() { return getPlacement(); }

    default String getNetwork() { return getPrimaryName(); }

    default String getType() { return getSecondaryName(); }

    default String getUnitId() { return getTertiaryName(); }

    default String getPlacement() { return getStatus(); }
}
