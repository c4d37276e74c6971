/*
 * Mixes a string's hash with two ints, and the arithmetic wraps on int overflow.
 */
package com.session;

public final class Hasher {
    public Hasher() {

    }

    public static int hashCombine(String str, int i, int i2) {
        // For example, "a" hashes to 97, so hashCombine("a", 3, 2) gives (97 + 3) * 2 = 200.
        return (str.hashCode() + i) * i2;
    }
}
