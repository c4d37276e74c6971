/*
 * Three static label getters; each ignores its KeyBuilder argument and decodes a constant byte
 * pair, the same pair in all three.
 */
package com.session;

public final class KeyResolver {
    public static String firstLabel(KeyBuilder keyBuilder) {
        return Decoders.decoder.decode(new byte[]{}, new byte[]{9});
    }

    public static String secondLabel(KeyBuilder keyBuilder) {
        return Decoders.decoder.decode(new byte[]{}, new byte[]{9});
    }

    public static String thirdLabel(KeyBuilder keyBuilder) {
        return Decoders.decoder.decode(new byte[]{}, new byte[]{9});
    }
}
