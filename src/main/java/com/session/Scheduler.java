package com.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface Scheduler {
    void post(Function0<Unit> block);
    void postDelayed(long delayMs, Function0<Unit> block);
    void waitUntil(long deadlineMark, Function0<Boolean> block);
}
