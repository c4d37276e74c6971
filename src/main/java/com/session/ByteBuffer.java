/*
 * Wraps a byte array as a mutable byte sequence. The array passed in is kept as is, so reads and
 * writes go straight to it and the caller and this object share one buffer. The text and JSON
 * views decode the current bytes each time they are asked for.
 */
package com.session;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import kotlinx.serialization.json.JsonObject;

import org.jetbrains.annotations.NotNull;

public final class ByteBuffer implements MutableByteSequence {

    @NotNull
    public final byte[] bytes;

    public final int length;

    public ByteBuffer(@NotNull byte[] bArr) {
        Decoders.decode(new byte[0], new byte[0]);
        this.bytes = bArr;
        // Fixed at construction, which matches the array because Java arrays never change length.
        this.length = bArr.length;
    }

    @NotNull
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    @NotNull
    public JsonObject toJson() {
        // Parses the decoded text, so the bytes must hold the text of a JSON object.
        return ErrorFormatter.parseJsonObject(toString());
    }

    @Override
    @NotNull
    public IntRange getIndices() {
        // An empty array gives the range 0..-1, which contains no indices.
        return new IntRange(0, this.length - 1);
    }

    @Override
    public byte get(int i) {
        // Out-of-range indices throw ArrayIndexOutOfBoundsException, as setByte does too.
        return this.bytes[i];
    }

    @Override
    public void setByte(int i, byte b) {
        this.bytes[i] = b;
    }

    @Override
    public int getSize() {
        return this.length;
    }

    @Override
    public boolean isEmpty() {
        return ByteSequence.Defaults.isEmptyDefault(this);
    }

    @Override
    @NotNull
    public String toString() {
        // Kotlin's decodeToString reads the bytes as UTF-8.
        return StringsKt.decodeToString(this.bytes);
    }
}
