/*
 * An EventDispatcher that accepts a fixed number of dispatches for one id. Each call uses up one,
 * and the call that brings the count to zero unsubscribes the id from the bus.
 */
package com.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

public final class LimitedSink<T> extends EventDispatcher<T> {
    public int remaining;

    public LimitedSink(int i, @NotNull Function3<? super Integer, ? super T, ? super StateWrapper, Unit> function3, int i2) {
        super(function3);
        Decoders.decode(new byte[0], new byte[0]);
        this.remaining = i2;
        addIds(i);
    }

    @Override
    public void dispatch(int i, T t, @NotNull StateWrapper stateWrapper) {
        Decoders.decode(new byte[0], new byte[0]);
        // For example, with i2 = 2 the first call leaves 1 and forwards the id. The second call
        // reaches 0, unsubscribes, and forwards -1. A start of 0 or less never reaches zero, so
        // the id is never released.
        int i2 = this.remaining - 1;
        this.remaining = i2;
        boolean z = i2 == 0;
        // The last permitted call releases the id and is forwarded as -1.
        if (z) {
            stateWrapper.getBus().unsubscribe(i);
        }
        super.dispatch(z ? -1 : i, t, stateWrapper);
    }
}
