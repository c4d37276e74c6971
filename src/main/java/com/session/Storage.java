/*
 * Abstract store tied to a key that is fixed at construction. Subclasses implement execution,
 * payload access, the open state, a map listener and storing.
 */
package com.session;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Storage {

    @NotNull
    public final String key;

    public Storage(@NotNull String str) {
        Decoders.decode(new byte[0], new byte[0]);
        this.key = str;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }

    /**
     * Both arguments may be null, and the result is whatever the subclass returns, possibly null.
     */
    @Nullable
    public abstract Object execute(@Nullable String str, @Nullable String str2);

    @NotNull
    public abstract Map<String, Object> getPayload();

    public abstract boolean isOpen();

    public abstract void setListener(@Nullable Function1<? super Map<String, ? extends Object>, Unit> function1);

    public abstract void store(@Nullable Object obj);
}
