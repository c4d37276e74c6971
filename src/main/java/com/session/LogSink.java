/*
 * Receives plain log lines and throwables; callers pick whichever of the two methods fits.
 */
package com.session;

public interface LogSink {

    void log(String str);

    void logError(Throwable th);
}
