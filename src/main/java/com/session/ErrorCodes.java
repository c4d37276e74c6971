/*
 * Numeric error codes in the 6001 to 6007 range; 6004 has no constant, so the values are not
 * contiguous.
 */
package com.session;

public final class ErrorCodes {
    public static final int errorNetwork = 6001;
    public static final int errorTimeout = 6002;
    public static final int errorNoAd = 6003;
    public static final int errorNotReady = 6005;
    public static final int errorShowFailed = 6006;
    public static final int errorInvalidState = 6007;
}
