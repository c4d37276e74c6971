/*
 * Holds the process-wide logging state that AppLog reads and writes: the current LogSink, the
 * id-to-text message provider and the enabled flag. Each one sits in an atomicfu atomic, so
 * updates are visible across threads without locking. The sink and provider start as null and the
 * flag starts as false.
 */
package com.session;

import kotlin.jvm.functions.Function1;

import kotlinx.atomicfu.AtomicBoolean;
import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicRef;

import org.jetbrains.annotations.NotNull;

public final class LogState {

    @NotNull
    public static final AtomicRef<LogSink> loggerRef = AtomicFU.atomic(null);

    @NotNull
    public static final AtomicRef<Function1<Integer, String>> messageProviderRef = AtomicFU.atomic(null);

    @NotNull
    public static final AtomicBoolean enabledFlag = AtomicFU.atomic(false);

    @NotNull
    public static final AtomicBoolean getEnabledFlag() {
        return enabledFlag;
    }

    @NotNull
    public static final AtomicRef<Function1<Integer, String>> getMessageProviderRef() {
        return messageProviderRef;
    }

    @NotNull
    public static final AtomicRef<LogSink> getLoggerRef() {
        return loggerRef;
    }
}
