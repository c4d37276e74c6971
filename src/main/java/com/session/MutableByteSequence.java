/*
 * Adds in-place byte writes to ByteSequence. Its Defaults reuse the size-zero empty check and
 * parse the toString text as JSON.
 */
package com.session;

import kotlinx.serialization.json.JsonObject;

import org.jetbrains.annotations.NotNull;

public interface MutableByteSequence extends ByteSequence {

    public final class Defaults {
        public static boolean isEmptyDefault(@NotNull MutableByteSequence mutableByteSequence) {
            return ByteSequence.Defaults.isEmptyDefault(mutableByteSequence);
        }

        @NotNull
        public static JsonObject toJsonDefault(@NotNull MutableByteSequence mutableByteSequence) {
            return ErrorFormatter.parseJsonObject(mutableByteSequence.toString());
        }
    }

    /**
     * Writes one byte at index i; the range rules are left to the implementer.
     */
    void setByte(int i, byte b);
}
