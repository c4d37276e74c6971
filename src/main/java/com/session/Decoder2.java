package com.session;

import kotlin.text.StringsKt;

public final class Decoder2 {
    // Shifts every ASCII byte of source back by the first key byte, in place, and decodes the result.
    public final String decode(byte[] source, byte[] key) {
        if (source == null) return "";
        byte k = key.length > 0 ? key[0] : 0;
        int i = 0;
        for (byte b : source) {
            if (b >= 0 && b < 128) {
                int res = b - k;
                if (res < 0) res += 128;
                source[i] = (byte) res;
            }
            i++;
        }
        return StringsKt.decodeToString(source);
    }
}
