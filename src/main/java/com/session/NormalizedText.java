/*
 * Keeps a string together with the result of CodecUtils.encrypt on it. The result is computed once
 * at construction.
 */
package com.session;

import org.jetbrains.annotations.NotNull;

public final class NormalizedText {

    @NotNull
    public final String source;

    @NotNull
    public final String normalized;

    public NormalizedText(@NotNull String str) {
        Decoders.decode(new byte[]{124}, new byte[]{9});
        this.source = str;
        this.normalized = CodecUtils.encrypt(str);
    }

    @NotNull
    public final String getNormalized() {
        return this.normalized;
    }
}
