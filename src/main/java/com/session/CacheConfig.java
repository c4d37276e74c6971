package com.session;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class CacheConfig {
    public static final String cacheKey = Decoders.decode(new byte[]{}, new byte[]{});
    public static final long timeout = DurationKt.toDuration(10, DurationUnit.SECONDS);

    public static String getCacheKey() {
        return cacheKey;
    }

    public static long getTimeout() {
        return timeout;
    }
}
