/*
 * Builds the Storage for a key; every call creates a new RemoteStore.
 */
package com.session;

import org.jetbrains.annotations.NotNull;

public final class StoreFactory {

    @NotNull
    public static final Storage create(@NotNull String str) {
        Decoders.decode(new byte[0], new byte[0]);
        return new RemoteStore(str);
    }
}
