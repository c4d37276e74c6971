/*
 * Process-wide session status in two volatile statics. The active flag starts null, separate from
 * true and false, so readers must handle three states. The token starts as an empty string.
 */
package com.session;

public final class SessionState {
    public static volatile Boolean sessionActive = null;
    public static volatile String sessionToken = "";

    public static Boolean getSessionActive() {
        return sessionActive;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Volatile makes each write visible to other threads, but a flag and a token set by two
     * separate calls are not updated together.
     */
    public static void setSessionActive(Boolean b) {
        sessionActive = b;
    }

    public static void setSessionToken(String s) {
        sessionToken = s;
    }
}
