package com.session;

public interface Logger2 {

    void log(String str);

    void logError(Throwable th);
}
