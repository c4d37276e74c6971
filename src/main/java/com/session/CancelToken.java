/*
 * Holds an integer fixed at construction next to an atomic boolean flag that starts false; callers
 * read or change the flag through its getter.
 */
package com.session;

import kotlinx.atomicfu.AtomicBoolean;
import kotlinx.atomicfu.AtomicFU;

/**
 * Pairs a count with an atomic flag.
 */
public final class CancelToken {
    public final int count;
    public final AtomicBoolean cancelled;

    public CancelToken(int i) {
        this.count = i;
        this.cancelled = AtomicFU.atomic(false);
    }

    public final int getCount() {
        return this.count;
    }

    public final AtomicBoolean getCancelled() {
        return this.cancelled;
    }
}
