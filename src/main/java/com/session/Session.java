/*
 * Implements AdEvent with three fixed names, an id drawn from EventScheduler.nextUniqueId(), and a
 * mutable status string. The status sits in an atomic reference that starts as "", so a setStatus
 * on one thread is seen by a later getStatus on another.
 */
package com.session;

import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicRef;

import org.jetbrains.annotations.NotNull;

public final class Session implements AdEvent {

    @NotNull
    public final String primaryName;

    @NotNull
    public final String secondaryName;

    @NotNull
    public final String tertiaryName;

    /**
     * Field initializers run before the constructor body, so each instance draws exactly one id
     * when it is created.
     */
    @NotNull
    public final String uniqueId = EventScheduler.nextUniqueId();

    @NotNull
    public final AtomicRef<String> status = AtomicFU.atomic("");

    public Session(@NotNull String str, @NotNull String str2, @NotNull String str3) {
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decode(new byte[0], new byte[0]);
        this.primaryName = str;
        this.secondaryName = str2;
        this.tertiaryName = str3;
    }

    @Override
    @NotNull
    public String getPrimaryName() {
        return this.primaryName;
    }

    @Override
    @NotNull
    public String getSecondaryName() {
        return this.secondaryName;
    }

    @Override
    @NotNull
    public String getTertiaryName() {
        return this.tertiaryName;
    }

    @Override
    @NotNull
    public String getId() {
        return this.uniqueId;
    }

    @Override
    @NotNull
    public String getStatus() {
        return this.status.getValue();
    }

    public void setStatus(@NotNull String str) {
        Decoders.decode(new byte[0], new byte[0]);
        this.status.setValue(str);
    }
}
