package com.session;

import io.github.aakira.napier.LogLevel;
import io.github.aakira.napier.Napier;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedLogger {

    @NotNull
    public final String tag;

    public TaggedLogger(@NotNull KClass<?> kClass) {
        this(kClass.getSimpleName() == null ? "" : kClass.getSimpleName());
    }

    public TaggedLogger(@NotNull String str) {
        Decoders.decode(new byte[0], new byte[0]);
        this.tag = str;
    }

    public static void logError$default(TaggedLogger taggedLogger, String str, Throwable th, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            th = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        taggedLogger.logError(str, th, str2);
    }

    public final void logError(@NotNull String str, @Nullable Throwable th, @Nullable String str2) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.ERROR, withTag(str2), th, str);
    }

    public static void logInfo$default(TaggedLogger taggedLogger, String str, Throwable th, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            th = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        taggedLogger.logInfo(str, th, str2);
    }

    public final void logInfo(@NotNull String str, @Nullable Throwable th, @Nullable String str2) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.INFO, withTag(str2), th, str);
    }

    public static void logWarning$default(TaggedLogger taggedLogger, String str, Throwable th, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            th = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        taggedLogger.logWarning(str, th, str2);
    }

    public final void logWarning(@NotNull String str, @Nullable Throwable th, @Nullable String str2) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.WARNING, withTag(str2), th, str);
    }

    public static void logDebug$default(TaggedLogger taggedLogger, String str, Throwable th, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            th = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        taggedLogger.logDebug(str, th, str2);
    }

    public final void logDebug(@NotNull String str, @Nullable Throwable th, @Nullable String str2) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.DEBUG, withTag(str2), th, str);
    }

    public static void logError$default(TaggedLogger taggedLogger, Throwable th, String str, Function0 function0, int i, Object obj) {
        if ((i & 1) != 0) {
            th = null;
        }
        if ((i & 2) != 0) {
            str = null;
        }
        taggedLogger.logError(th, str, function0);
    }

    public final void logError(@Nullable Throwable th, @Nullable String str, @NotNull Function0<String> function0) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.ERROR, withTag(str), th, function0.invoke());
    }

    public static void logInfo$default(TaggedLogger taggedLogger, Throwable th, String str, Function0 function0, int i, Object obj) {
        if ((i & 1) != 0) {
            th = null;
        }
        if ((i & 2) != 0) {
            str = null;
        }
        taggedLogger.logInfo(th, str, function0);
    }

    public final void logInfo(@Nullable Throwable th, @Nullable String str, @NotNull Function0<String> function0) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.INFO, withTag(str), th, function0.invoke());
    }

    public static void logWarning$default(TaggedLogger taggedLogger, Throwable th, String str, Function0 function0, int i, Object obj) {
        if ((i & 1) != 0) {
            th = null;
        }
        if ((i & 2) != 0) {
            str = null;
        }
        taggedLogger.logWarning(th, str, function0);
    }

    public final void logWarning(@Nullable Throwable th, @Nullable String str, @NotNull Function0<String> function0) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.WARNING, withTag(str), th, function0.invoke());
    }

    public static void logDebug$default(TaggedLogger taggedLogger, Throwable th, String str, Function0 function0, int i, Object obj) {
        if ((i & 1) != 0) {
            th = null;
        }
        if ((i & 2) != 0) {
            str = null;
        }
        taggedLogger.logDebug(th, str, function0);
    }

    public final void logDebug(@Nullable Throwable th, @Nullable String str, @NotNull Function0<String> function0) {
        Decoders.decode(new byte[0], new byte[0]);
        Napier.INSTANCE.log(LogLevel.DEBUG, withTag(str), th, function0.invoke());
    }

    public final String withTag(String str) {
        return str != null ? this.tag + "," + str : this.tag;
    }
}
