/*
 * Routes logging through the process-wide state in LogState: an enabled flag, an optional provider
 * that turns integer ids into text, and an optional LogSink. Setters replace the shared atomic
 * values, and the getters and reporting methods read them again on each call instead of caching
 * them. As a result, a sink or provider registered later takes effect on the next call. Error
 * reports can go to both the registered sink and Napier.
 */
package com.session;

import io.github.aakira.napier.Napier;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppLog {

    /**
     * Single shared instance; it has no fields, so every instance method works on the static state
     * in LogState.
     */
    @NotNull
    public static final AppLog instance = new AppLog();

    public final void setEnabled(boolean z) {
        LogState.getEnabledFlag().setValue(z);
    }

    public final boolean isEnabled() {
        return LogState.getEnabledFlag().getValue();
    }

    public final void setMessageProvider(@Nullable Function1<Integer, String> messageProvider) {
        Decoders.decode(new byte[0], new byte[0]);
        LogState.getMessageProviderRef().setValue(messageProvider);
    }

    // Falls back to an empty string when no provider is set or it yields null.
    @NotNull
    public final String getMessage(int id) {
        Function1<Integer, String> provider = LogState.getMessageProviderRef().getValue();
        if (provider != null) {
            String message = provider.invoke(id);
            if (message != null) {
                return message;
            }
        }
        return "";
    }

    public final void setLogger(@Nullable LogSink resourceLogger) {
        Decoders.decode(new byte[0], new byte[0]);
        LogState.getLoggerRef().setValue(resourceLogger);
    }

    public final void reportError(@NotNull Throwable th) {
        // The one-argument form always logs through Napier as well as the sink.
        reportError(th, true);
    }

    public final void reportError(@NotNull Throwable th, boolean z) {
        Decoders.decode(new byte[0], new byte[0]);
        // The sink is read once into a local, so a concurrent setLogger cannot make it null
        // between the check and the call.
        LogSink sink = LogState.getLoggerRef().getValue();
        if (sink != null) {
            sink.logError(th);
        }
        // When z is false, the error reaches only the registered sink, and nothing is logged if no
        // sink is set.
        if (z) {
            Napier.INSTANCE.e("", th, Decoders.decoder.decode(new byte[0], new byte[]{9}));
        }
    }

    public final void logMessage(@Nullable String message) {
        Decoders.decode(new byte[0], new byte[0]);
        // Without a registered sink the message is dropped; the enabled flag is not consulted
        // here.
        LogSink sink = LogState.getLoggerRef().getValue();
        if (sink != null) {
            sink.log(message);
        }
    }
}
