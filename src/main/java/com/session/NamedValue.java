/*
 * Holds an immutable key, value and fallback. A null or empty second argument is replaced by the
 * shared decoder's result, so the caller's empty text is never stored as the fallback.
 */
package com.session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedValue {

    @NotNull
    public final String key;

    @Nullable
    public final String value;

    @NotNull
    public final String fallback;

    public NamedValue(@Nullable String str) {
        // Leaves value null and gives fallback the replacement value.
        this(str, null, null);
        Decoders.decode(new byte[0], new byte[0]);
    }

    public NamedValue(@Nullable String str, @Nullable String str2, @Nullable String str3) {
        Decoders.decode(new byte[0], new byte[0]);
        this.key = str;
        // Note the order: the third argument becomes value and the second becomes fallback.
        this.value = str3;
        if (str2 == null || str2.length() == 0) {
            str2 = Decoders.decode(new byte[0], new byte[0]);
        }
        this.fallback = str2;
    }

    @Nullable
    public final String getValue() {
        return this.value;
    }

    @NotNull
    public final String getFallback() {
        return this.fallback;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }
}
