/*
 * A RequestQueue that reports activity through a boolean callback. onChange receives true just
 * before a handler is dispatched and false after next has chosen the following handler. Queuing
 * and dispatch themselves are left entirely to RequestQueue.
 */
package com.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlagStage<T> extends RequestQueue<T> {

    @NotNull
    public final Function1<Boolean, Unit> onChange;

    public FlagStage(int i, @NotNull Function3<? super Integer, ? super T, ? super StateWrapper, Unit> function3, @NotNull Function1<? super Boolean, Unit> function1) {
        super(i, function3);
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decode(new byte[0], new byte[0]);
        // The cast only narrows the wildcard so that the callback can be invoked with a Boolean.
        this.onChange = (Function1<Boolean, Unit>) function1;
    }

    @Override
    @Nullable
    public MessageHandler<?, ?> next(@NotNull Quadruple quadruple, @NotNull MessageBus messageBus) {
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decoder.decode(new byte[0], new byte[]{9});
        MessageHandler<?, ?> next = super.next(quadruple, messageBus);
        // False is sent after super.next returns, whether it found a handler or returned null.
        this.onChange.invoke(false);
        return next;
    }

    @Override
    public void dispatch(@NotNull MessageHandler<?, ?> messageHandler, @NotNull StateWrapper stateWrapper) {
        Decoders.decode(new byte[0], new byte[0]);
        Decoders.decoder.decode(new byte[0], new byte[]{9});
        // True is sent before super.dispatch, so the flag is already set while the handler runs.
        // If dispatch throws, this method sends no matching false.
        this.onChange.invoke(true);
        super.dispatch(messageHandler, stateWrapper);
    }
}
