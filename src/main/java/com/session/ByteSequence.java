/*
 * Read-only view of a byte sequence with size, index range, text and JSON forms. Defaults holds
 * shared bodies that implementers can delegate to.
 */
package com.session;

import kotlin.ranges.IntRange;

import kotlinx.serialization.json.JsonObject;

import org.jetbrains.annotations.NotNull;

public interface ByteSequence {

    public final class Defaults {
        public static boolean isEmptyDefault(@NotNull ByteSequence byteSequence) {
            return byteSequence.getSize() == 0;
        }

        @NotNull
        public static JsonObject toJsonDefault(@NotNull ByteSequence byteSequence) {
            // Relies on the implementer's toString returning JSON object text.
            return ErrorFormatter.parseJsonObject(byteSequence.toString());
        }
    }

    byte get(int i);

    @NotNull
    IntRange getIndices();

    int getSize();

    boolean isEmpty();

    @NotNull
    JsonObject toJson();

    @Override
    @NotNull
    String toString();
}
