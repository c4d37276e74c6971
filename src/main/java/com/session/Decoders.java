/*
 * Shares one Decoder2 instance and a static decode shortcut that delegates to it.
 */
package com.session;

import org.jetbrains.annotations.NotNull;

public final class Decoders {

    @NotNull
    public static final Decoder2 decoder = new Decoder2();

    @NotNull
    public static String decode(@NotNull byte[] bArr, @NotNull byte[] bArr2) {
        return decoder.decode(bArr, bArr2);
    }
}
