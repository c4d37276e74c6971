/*
 * Holds two fixed cache settings: a key string and a timeout of 10 seconds, stored as 10000
 * milliseconds.
 */
package com.session;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class CacheConfig {
    public static final String cacheKey = Decoders.decode(new byte[]{}, new byte[]{});
    public static final long timeout = java.util.concurrent.TimeUnit.SECONDS.toMillis(10);

    public static String getCacheKey() {
        return cacheKey;
    }

    public static long getTimeout() {
        return timeout;
    }
}
