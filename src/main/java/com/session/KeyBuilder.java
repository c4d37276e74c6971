/*
 * Builds key strings by joining fixed prefixes and suffixes, all decoded once at class load, onto
 * names the caller supplies. The shared instance holds no state of its own. Each method is a plain
 * concatenation of static finals, so the same input always yields the same key.
 */
package com.session;

public final class KeyBuilder {
    public static final String keyPrefix = Decoders.decode(new byte[]{}, new byte[]{});
    public static final String cacheKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{9});
    public static final String eventKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String sessionKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String userKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String deviceKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String adKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String idPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String nameKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String valueKeyPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String scopePrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffixM = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffixN = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String rawPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String fallbackPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String tagPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});
    public static final String stampPrefix = Decoders.decoder.decode(new byte[]{}, new byte[]{});

    public static final KeyBuilder instance = new KeyBuilder();

    /**
     * Joins two parts with a caret after keyPrefix; a caret inside a part makes keys collide: a =
     * "x^y" with b = "z" and a = "x" with b = "y^z" both give keyPrefix + "x^y^z".
     */
    public final String joinKeys(String a, String b) {
        return keyPrefix + a + "^" + b;
    }

    public final String idKey(String k) {
        return idPrefix + k;
    }

    /**
     * scopedKey, sessionScopedKey and userScopedKey share scopePrefix and differ only in their
     * suffix, so a key's three variants stay apart only while those suffixes differ.
     */
    public final String scopedKey(String key) {
        return scopePrefix + key + scopeSuffix;
    }

    /**
     * A null key is joined as the text "null" by string concatenation; no exception is thrown.
     */
    public final String rawKey(String key) {
        return rawPrefix + key;
    }

    public final String sessionScopedKey(String key) {
        return scopePrefix + key + scopeSuffixM;
    }

    public final String userScopedKey(String key) {
        return scopePrefix + key + scopeSuffixN;
    }

    public final String cacheKey(String key) {
        return cacheKeyPrefix + key;
    }

    public final String fallbackKey(String key) {
        return fallbackPrefix + key;
    }
}
