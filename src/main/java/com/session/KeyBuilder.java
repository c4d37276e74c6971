package com.session;

public final class KeyBuilder {
    public static final String keyPrefix = StringCipher.decode(new byte[]{}, new byte[]{});
    public static final String cacheKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{9});
    public static final String eventKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String sessionKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String userKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String deviceKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String adKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String idPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String nameKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String valueKeyPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String scopePrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffixM = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffixN = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String scopeSuffix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String rawPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String fallbackPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String tagPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});
    public static final String stampPrefix = StringCipher.DECODER.decode(new byte[]{}, new byte[]{});

    public static final KeyBuilder INSTANCE = new KeyBuilder();

    public final String joinKeys(String a, String b) {
        return keyPrefix + a + "^" + b;
    }

    public final String idKey(String k) {
        return idPrefix + k;
    }

    public final String scopedKey(String key) {
        return scopePrefix + key + scopeSuffix;
    }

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
